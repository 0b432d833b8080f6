/*
 * An empty class with no fields or methods, so nothing here runs.
 */
package jp.co.alneto.android.packageexplorer.provider;

public class ProviderStub {
}
