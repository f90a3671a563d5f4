/*
 * Shows the toolbar again, fully opaque, when tapped, and on Lollipop and later also recolours the
 * status bar.
 */
package ninja.wpapp.wordpress;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ninja.wpapp.shoppinglemanfr.R;

class ToolbarShowListener implements View.OnClickListener {
    final ReadActivity readActivity;
    ToolbarShowListener(ReadActivity readActivity_)  {
        readActivity = readActivity_;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Toolbar toolbar = (Toolbar) readActivity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // 255 is the highest alpha, so the toolbar background becomes fully opaque.
            toolbar.getBackground().setAlpha(255);
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP)  {
                // colorStatus is parsed by Color.parseColor, which accepts forms such as
                // "#RRGGBB". setStatusBarColor exists only from API 21, hence the version check.
                readActivity.getWindow().setStatusBarColor(Color.parseColor(readActivity.colorStatus));
            }
        }
    }
}
