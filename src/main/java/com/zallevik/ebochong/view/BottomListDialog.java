/*
 * Shows a list dialog anchored to the bottom of the screen, with rows built from a list of
 * strings, an optional map of extras and an optional custom layout. Each constructor stores its
 * arguments and then calls initView. initView inflates the layout, fills a RecyclerView through a
 * BottomDialogAdapter, stretches the window to full width and calls show, so the dialog is already
 * visible when the constructor returns. Row taps are forwarded with their position to the
 * OnItemSelectListener, and the cancel text only dismisses.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.BottomDialogAdapter;
import com.zallevik.ebochong.utils.ItemDecorationDivider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Title: BottomListDialog
 * @Package com.zallevik.ebochong.view
 */
public class BottomListDialog extends Dialog {

    private View rootView;
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Zero means the default dialog_bottom_custom layout is used; only the int constructor sets
     * it. A custom layout must still contain a TextView tv_cancel and a RecyclerView ll_items,
     * because initView casts both.
     */
    private int layoutRes;

    public BottomListDialog(Context context, int themeResId, ArrayList<String> items) {
        super(context, themeResId);
        this.context = context;
        this.items = items;
        initView();
    }
    /**
     * Read at tap time rather than at build time, so setting it after the constructor has shown
     * the dialog still works. It must be set before the first row tap, since the handler calls it
     * directly.
     */
    private OnItemSelectListener itemListener;
    /**
     * Set only by the map constructor, and it must be assigned before initView runs so that the
     * adapter choice below can see it.
     */
    private HashMap<String,String> extras;
    private void initView() {
        // For example, the list-only constructor leaves layoutRes at 0, so this branch picks the
        // default layout.
        if (layoutRes==0){
            layoutRes = R.layout.dialog_bottom_custom;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(layoutRes,null);
        TextView cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView itemView = (RecyclerView) rootView.findViewById(R.id.ll_items);
        itemView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) layoutManager).setAutoMeasureEnabled(true);
        itemView.setLayoutManager(layoutManager);
        itemView.addItemDecoration(new ItemDecorationDivider(context, R.drawable.item_divider,
                1));
        BottomDialogAdapter adapter;
        // A null or empty map falls back to the two-argument adapter, so passing an empty HashMap
        // behaves like the list-only constructor.
        if (extras!=null&&extras.size()>0){
            adapter = new BottomDialogAdapter(context,items,extras);
        }else {
            adapter = new BottomDialogAdapter(context,items);
        }
        adapter.setOnItemClickListener(new BottomDialogAdapter.BottomDialogItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemListener.onItemSelected(view, position);
            }
        });
        itemView.setAdapter(adapter);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the list fills the width and is only as tall
        // as its rows.
        setContentView(rootView, new ViewGroup.LayoutParams(-1, -2));

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        /*
         * wl.x;y这两个参数就是窗口（当前Activity）相对于”屏幕中心坐标“的偏移 y: y大于0 对话框位置偏下且相对Y轴对称
         * y小于0 对话框位置偏上且相对Y轴对称 x: x大于0 对话框位置偏右且相对X轴对称 x小于0 对话框位置偏左且相对X轴对称
         */
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // If the context is not an Activity, the point stays at (0,0) and the vertical offset
        // below becomes 0.
        Point point = new Point();
        // 获取当前Activity所在的窗体
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            display.getSize(point);
        }
        wl.x = 0;
        // The offset is the display height; on a 1080x1920 display, y is 1920, which pushes the
        // window toward the bottom edge.
        wl.y = point.y;
        // 设置窗口的属性
        onWindowAttributesChanged(wl);

        // Outside taps cancel the dialog, and the cancel row dismisses it too, so it has two ways
        // out besides a row listener.
        setCanceledOnTouchOutside(true);
        // Because show runs inside the constructor, the context passed in must be able to host a
        // dialog window at construction time.
        show();

    }
    public BottomListDialog(Context context, int themeResId, ArrayList<String> items,HashMap<String,String>extras) {
        super(context, themeResId);
        this.context = context;
        this.items = items;
        this.extras = extras;
        initView();
    }
    public BottomListDialog(Context context, int themeResId, ArrayList<String> items,int layoutRes) {
        super(context, themeResId);
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        initView();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        this.itemListener = listener;
    }
    public interface OnItemSelectListener{
        void onItemSelected(View view, int position);
    }
}
