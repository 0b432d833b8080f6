/*
 * Holder for one packagelist row; toContentValues treats 0 or -1 in numeric fields as unset.
 */
package jp.co.alneto.android.packageexplorer.provider;

public class PackageRecord {
	public long rowId;
	public long uid;
	public String packageName;
	public String labelName;
	public int launchPackage;
	public int preInstall;
	public long updateDate;
	public byte[] packageIcon;
}
