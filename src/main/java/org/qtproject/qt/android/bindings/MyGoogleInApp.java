package org.qtproject.qt.android.bindings;

/**
 * Play Billing for the app; MyQtActivity refreshes, resumes and destroys its data source.
 */
public class MyGoogleInApp {
    public static MyGoogleInApp m_instance = null;
    public static BillingDataSource billingDataSource = null;

    public MyGoogleInApp() { m_instance = this; }

    /**
     * Makes a new data source when there is none or the old one was destroyed.
     */
    public static void refreshBillingDataSource() {
        if (billingDataSource == null || billingDataSource.isDestroyed()) {
            billingDataSource = new BillingDataSource(MyQtActivity.m_instance.getApplicationContext());
        }
    }
}
