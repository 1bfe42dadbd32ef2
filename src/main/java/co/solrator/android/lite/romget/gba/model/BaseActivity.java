/*
 * Empty ListActivity subclass that the app's list screens extend.
 */
package co.solrator.android.lite.romget.gba.model;

import android.app.ListActivity;

public class BaseActivity extends ListActivity {

}
