// Stand-in for Qt's QtActivity (Qt's Android jar is not served): a plain Activity and nothing more.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
