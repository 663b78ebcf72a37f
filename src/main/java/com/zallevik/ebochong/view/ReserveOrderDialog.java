/*
 * Builds the sheet once, in the constructor. The grid shows reserveList through ReserveAdapter,
 * and a tap copies the tapped entry into selectedReserve and moves the adapter's highlight. The
 * confirm button only signals the hosting context. selectedReserve is the state shared by the grid
 * listener and the getters; it starts at the list's first entry, so a confirm without a tap yields
 * that entry. The window is then set to full width and placed by the display height.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.ReserveAdapter;
import com.zallevik.ebochong.listener.CompleteListener;

import java.util.ArrayList;

/**
 * Bottom sheet for reserving a parking space at a site: a grid of reservation durations with the
 * first one preselected, and a confirm button that calls onComplete on the context when it is a
 * CompleteListener. The caller then reads getSelectedReserve and closes the dialog itself.
 * The list must not be empty.
 */
public class ReserveOrderDialog extends Dialog {
    private Context context;
    private ArrayList<ReserveBean> reserveList;
    private ReserveBean selectedReserve;

    public ReserveOrderDialog(ArrayList<ReserveBean> reserveList, Context context, Site site) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.reserveList = reserveList;
        // get(0) throws IndexOutOfBoundsException on an empty list, which is why the list must
        // hold at least one entry.
        this.selectedReserve = reserveList.get(0);
        initView(site);
    }

    private void initView(Site site) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reserve, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(site.getSiteName());

        // Declared final so the anonymous click listener below can reach it.
        final ReserveAdapter adapter = new ReserveAdapter(reserveList, context);
        GridView timeGrid = (GridView) contentView.findViewById(R.id.gv_time);
        timeGrid.setAdapter(adapter);
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes reserveList directly, so the adapter must show the same list in
                // the same order.
                selectedReserve = reserveList.get(position);
                // The adapter keeps its own highlighted position; notifyDataSetChanged makes the
                // grid redraw its cells with the new one.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click neither dismisses the dialog nor passes the selection, and a context
                // that is not a CompleteListener gets nothing.
                if (context instanceof CompleteListener) {
                    ((CompleteListener) context).onComplete();
                }
            }
        });

        // The view was inflated without a parent, so the root's own layout attributes are not
        // applied; these params give it full width and wrap-content height.
        setContentView(contentView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        Point point = new Point();
        // Only an Activity context fills point. Otherwise point stays at 0,0 and lp.y becomes 0.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        }
        lp.x = 0;
        // y at the display height keeps the sheet on the bottom edge
        lp.y = point.y;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pushes the edited attributes to the window.
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
    }

    public ReserveBean getSelectedReserve() {
        return selectedReserve;
    }

    /**
     * Returns the same value as getSelectedReserve.
     */
    public ReserveBean getSelectedBean() {
        return getSelectedReserve();
    }

    /**
     * display, close and isDisplayed map one to one onto show, dismiss and isShowing.
     */
    public void display() {
        show();
    }

    public void close() {
        dismiss();
    }

    public boolean isDisplayed() {
        return isShowing();
    }
}
