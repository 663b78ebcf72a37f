/*
 * Opens the area picker for the monthly-parking form. The keys of the activity's areaMap are
 * copied into a list, and that same list goes to both the dialog and AreaItemClickListener. A
 * selected position therefore maps back to the key it was listed for.
 */
package com.zallevik.ebochong.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;
import java.util.Map;

class AreaSelectListener implements View.OnClickListener {
    final ParkingMonthlyActivity parkingActivity;
    final TextView areaView;

    AreaSelectListener(ParkingMonthlyActivity activityRef, TextView areaView) {
        this.parkingActivity = activityRef;
        this.areaView = areaView;
    }

    @Override
    public void onClick(View v) {
        // With no area options loaded, a toast is shown instead of a dialog, so the picker only
        // ever lists entries that handleParkOptions has put into the map.
        if(parkingActivity.areaMap == null || parkingActivity.areaMap.size() == 0) {
            ToastUtil.showToast(parkingActivity, parkingActivity.getString(R.string.no_bag_period_data));
            return;
        }
        // HashMap iteration order decides the row order; only this list ties a row position to its
        // key.
        final ArrayList<String> areas = new ArrayList<>();
        for (Map.Entry<String, String> entry : parkingActivity.areaMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            areas.add(key);
        }
        BottomListDialog dialog = new BottomListDialog(parkingActivity, R.style.transparentFrameWindowStyle, areas, parkingActivity.areaMap);
        dialog.setOnItemSelectListener(new AreaItemClickListener(this, areas, dialog));
    }
}
