/*
 * Shows an About screen whose label reads "for android V" followed by the installed package's
 * versionName. If the package lookup fails, the label ends with an empty version.
 */
package cn.com.calrera.icar.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import cn.com.calrera.icar.R;

public class AboutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	private void setupView() {
	    // Replaces the loading layout set by BaseActivity.initCustomTitle, while the custom title
	    // bar requested there stays.
	    setContentView(R.layout.about_activity);
	    TextView txtView = (TextView) findViewById(R.id.product_version);
        StringBuffer buf = new StringBuffer("for android V");
        buf.append(getSoftwareVersionName());
        txtView.setText(buf.toString());
    }

	private String getSoftwareVersionName() {
		String versionName;
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
			// Flags 0 requests no extra package details, because only versionName is read.
			versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("CALRERA_ICAR", "Package name not found", e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns true without inflating main_menu, so the feedback and About entries from
     * BaseActivity are not added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skips the menu that BaseActivity inflates.
        return true;
    }
}
