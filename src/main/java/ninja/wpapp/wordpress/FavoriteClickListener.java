/*
 * Toggles the tapped item in the FAVORIS preference and swaps the star icon to match. FAVORIS
 * holds ids, each wrapped in "!", for example "!3!!7!".
 */
package ninja.wpapp.wordpress;

import android.view.View;
import android.widget.ImageView;

import ninja.wpapp.shoppinglemanfr.R;

class FavoriteClickListener implements View.OnClickListener  {
    final ReadActivity.LoadData loadData;

    FavoriteClickListener(ReadActivity.LoadData loadData_)    {
        loadData = loadData_;
    }

    @Override
    public void onClick(View v) {
        // With tag 7, id is "!7!" and Favoris is "!3!" once it is stripped. "!3!" is saved if
        // "!7!" was present; otherwise "!3!!7!" is saved.
        String id = "!" + v.getTag() + "!";
        String Favoris = loadData.activity.custom.GetPref("FAVORIS").replace(id, "");
        if(!loadData.activity.custom.GetPref("FAVORIS").contains(id))   {
            loadData.activity.custom.SavePref("FAVORIS", Favoris + id);
        } else {
            loadData.activity.custom.SavePref("FAVORIS", Favoris);
        }
        // The icon follows the value read back after saving.
        if(loadData.activity.custom.GetPref("FAVORIS").contains(id))   {
            ((ImageView)v).setImageResource(R.drawable.fav_on);
        } else {
            ((ImageView)v).setImageResource(R.drawable.starr);
        }


    }
}
