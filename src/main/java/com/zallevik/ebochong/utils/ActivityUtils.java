package com.zallevik.ebochong.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 把 Activity 中标注了 @BindId 的字段绑定到界面上的控件
 */
public class ActivityUtils {

    /**
     * 在 setContentView 之后调用：给 activity 自身类中每个 @BindId 字段赋值 findViewById(id)。
     * （加入 ActivityStack 由 BaseActivity / BaseFragmentActivity 完成）
     */
    public static void addActivity(Activity activity) {
        bindViews(activity);
    }

    public static void bindViews(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            BindId bindId = field.getAnnotation(BindId.class);
            if (bindId == null || bindId.id() == -1) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(activity, activity.findViewById(bindId.id()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
