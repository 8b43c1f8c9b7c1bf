/*
 * AspectJ aspect that runs after any onClick, onCheckedChanged, onLeftClick, onRightClick or
 * onItemClick method and reports an EventMessage through the ITrackEvent set by init. The event
 * code is built as activity simple name#resource id name#type suffix, where the id comes from an
 * enclosing RecyclerView, a ViewPager's grandparent, the AdapterView, or else the clicked view. A
 * code equal to the previous one within 200 ms is dropped, using the static lastKey and lastTime.
 * Otherwise the id, text, index and type are stored as JSON properties and sent on.
 */
package com.lorsalin.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.base.constrant.EventType;
import com.lorsalin.track.base.constrant.TrackType;
import com.lorsalin.track.base.impl.ITrackEvent;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Description: 事件收集
 */
@Aspect
public class EventTrack {
    /**
     * 定义内部变量
     */
    private static final String TYPE_ASPECT_CLICK = "OnClick";
    private static final String TYPE_ASPECT_ITEM_CLICK = "OnItemClick";
    /**
     * Code and time of the last click seen; both advice methods share them for duplicate
     * detection.
     */
    private static String lastKey = "";
    private static final int MIN_INTERVAL = 200;
    private static long lastTime = 0;
    private static final int ITEM_CLICK_ARGS_LENGTH = 4;
    private static final int RECYCLEVIEW_PARENT_INDEX = 3;
    /**
     * Static receiver of every report, set by init.
     */
    private static ITrackEvent mTrackEvent;
    /**
     * Depth counter for getRecyclerView's recursion. It lives on the single aspect instance and is
     * reset to 0 whenever a search ends.
     */
    private int blurPos = 0;

    /**
     * 切面单例
     */
    public static EventTrack singletonInstance;
    /**
     * Keeps the constructor failure so aspectOf can report it as the cause.
     */
    private static Throwable initFailureCause;

    static {
        try {
            singletonInstance = new EventTrack();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Returns the single instance and throws NoAspectBoundException when the static block failed
     * to create it.
     */
    public static EventTrack aspectOf() {
        if (singletonInstance == null) {
            throw new NoAspectBoundException("com.lorsalin.event.EventTrack", initFailureCause);
        }
        return singletonInstance;
    }

    public static boolean hasAspect() {
        return singletonInstance != null;
    }

    /**
     * 初始化事件上报接口
     */
    public static void init(Application application, ITrackEvent event) {
        // Must run before any click is reported; until then mTrackEvent is null, and reportMessage
        // catches the resulting exception.
        mTrackEvent = event;
    }

    /**
     * 拦截点击事件
     */
    @After("onEventClick()")
    public void onClickAspectj(JoinPoint joinPoint) {
        //判断切面是否为空
        if (joinPoint == null) {
            return;
        }

        //获取切面参数
        Object[] args = joinPoint.getArgs();

        //如果参数不匹配就直接返回
        if (args.length < 1 || args[0] == null || !(args[0] instanceof View)) {
            // Only the first argument is checked, so onCheckedChanged(CompoundButton, boolean)
            // also passes, since its button is a View.
            return;
        }

        //获取到当前参数
        final View view = (View) args[0];

        //创建事件收集
        EventMessage message = EventMessage.obtain();

        //记录数据
        Map<String, String> map = new HashMap<>(8);

        //判断是否属于RecycleView item
        RecyclerView recyclerView = getRecyclerView(view);

        //记录控件id
        String viewId = null;

        //判断是否是RecycleView item，是就用RecycleView的id生成事件编号
        if (recyclerView != null) {
            // Items inside a RecyclerView use the RecyclerView's id name, so clicks on all its
            // items share one code and differ only in element_index.
            viewId = getResourceName(view.getContext(), recyclerView.getId());
            String eventCode = getEventCodeKeyPrefix(view) + "#" + viewId + "#" + TYPE_ASPECT_ITEM_CLICK;
            // The item view stored under R.id.recycle_view_tag by getRecyclerView is read back
            // to get its layout position.
            message.eventCode = eventCode;

            //记录数据
            map.put("element_index", String.valueOf(recyclerView.getChildLayoutPosition(((View) recyclerView.getTag(R.id.recycle_view_tag)))));

        } else if (view.getParent() instanceof ViewPager) {
            //判断父控件是否是ViewPager
            ViewPager viewPager = (ViewPager) view.getParent();
            // A page inside a ViewPager gets a code built from the pager's grandparent id, while
            // element_id still records the clicked view's own id.
            String eventCode = getEventViewPager(viewPager);
            message.eventCode = eventCode;

            //记录数据
            map.put("element_index", String.valueOf(viewPager.getCurrentItem()));

            //记录id
            viewId = getResourceName(view.getContext(), view.getId());
        } else {
            //如果不属于ViewPager，RecycleView
            viewId = getResourceName(view.getContext(), view.getId());
            // For example, a view named btn_ok in com.example.MainActivity gives
            // MainActivity#btn_ok#OnClick.
            String eventCode = getEventCodeKeyPrefix(view) + "#" + viewId + "#" + TYPE_ASPECT_CLICK;
            message.eventCode = eventCode;
        }

        //判断点击是否重复
        if (isRepeated(message.eventCode)) {
            return;
        }

        //设置是点击事件
        message.eventType = EventType.ACTION;
        message.trackType = TrackType.TRACK_TYPE_AUTO;

        //设置其他数据
        map.put("element_content", getViewText(view));
        // viewId is empty when the view has no positive id or when its name lookup fails.
        map.put("element_id", viewId);

        //类型先默认为按钮
        map.put("element_type", "Button");

        //设置数据
        message.properties = JSONObject.toJSONString(map);

        //上报消息
        reportMessage(message);

    }

    /**
     * 拦截ListView或Grid的点击事件
     */
    @After("onEventItemClick()")
    public void onItemClickAspectj(JoinPoint joinPoint) {

        //判断切面是否为空
        if (joinPoint == null) {
            return;
        }

        //获取到切面参数
        Object[] args = joinPoint.getArgs();

        //判断参数是否匹配
        if (args == null || args.length < ITEM_CLICK_ARGS_LENGTH || !(args[1] instanceof View)) {
            // Item clicks are expected as (parent, view, position, id): at least four arguments,
            // with a View second.
            return;
        }

        //创建事件消息
        EventMessage eventMessage = EventMessage.obtain();

        int position = 0;

        //获取到点击的位置
        if (args[2] instanceof Integer) {
            // The position stays 0 if the third argument is not an Integer.
            position = (Integer) args[2];
        }

        //记录id
        String viewId = "";

        String viewPrefix = "";

        //从事件列表中获取到ListView和GridView
        if (args[0] instanceof AdapterView) {
            // If args[0] is not an AdapterView, both the prefix and the id stay empty, giving the
            // code ##OnItemClick.
            AdapterView adapterView = (AdapterView) args[0];

            //获取到ListView或GridView的id
            viewId = getResourceName(adapterView.getContext(), adapterView.getId());

            viewPrefix = getEventCodeKeyPrefix(adapterView);
        }

        //设置事件编号
        String code = viewPrefix + "#" + viewId + "#" + TYPE_ASPECT_ITEM_CLICK;

        //判断是否是重复点击
        if (isRepeated(code)) {
            return;
        }

        //设置事件类型
        eventMessage.trackType = TrackType.TRACK_TYPE_AUTO;
        eventMessage.eventType = EventType.ACTION;
        eventMessage.eventCode = code;

        //收集的数据
        Map<String, String> map = new HashMap<>(8);

        //获取ListView的id
        map.put("element_id", viewId);

        //获取item的内容click_content
        String text = getViewText(((View) args[1]));

        //添加事件点击内容
        map.put("element_content", text);

        //栏目所在位置element_index
        map.put("element_index", String.valueOf(position));

        //控件类型element_type
        map.put("element_type", "Button");

        //设置数据
        eventMessage.properties = JSONObject.toJSONString(map);

        //上报数据
        reportMessage(eventMessage);

    }


    /**
     * 向上查找最多RECYCLEVIEW_PARENT_INDEX层父控件中的RecycleView
     */
    private RecyclerView getRecyclerView(View view) {
        //判断参数是否为空
        if (view == null) {
            return null;
        }

        //获取到父控件
        ViewParent parent = view.getParent();

        //判断父控件是否是RecyclerView
        if (parent instanceof RecyclerView) {
            //初始化一下
            blurPos = 0;

            // The view here is the direct child of the RecyclerView, which is the item root even
            // when a nested view was clicked. It is saved as a tag because getChildLayoutPosition
            // needs that child.
            RecyclerView recyclerView = (RecyclerView) parent;

            //将点击的item存到tag中
            recyclerView.setTag(R.id.recycle_view_tag, view);

            return recyclerView;
        } else {
            //判断是否已查找到最大层数
            blurPos++;
            // Checks the parent, grandparent and great-grandparent: blurPos reaches 3 on the third
            // miss and the search stops. The search also stops at a parent that is not a View.
            if (blurPos >= RECYCLEVIEW_PARENT_INDEX || !(parent instanceof View)) {

                //初始化一下
                blurPos = 0;
                return null;
            }
            //递归获取到父控件
            return getRecyclerView(((View) parent));
        }
    }

    /**
     * 获取ViewPager点击的事件编号
     */
    private String getEventViewPager(ViewPager viewPager) {
        //记录id
        String pageId = "";

        //判断父控件不为空并且还有父控件
        if (viewPager.getParent() != null && viewPager.getParent().getParent() instanceof ViewGroup) {
            //获取到父控件的父控件
            ViewGroup parent_parent = (ViewGroup) viewPager.getParent().getParent();

            //判断父控件的父控件的id
            int id = parent_parent.getId();

            //根据id来获取名字
            pageId = getResourceName(viewPager.getContext(), id);

        }
        //根据父控件的父控件id获取到名字拼接成事件编号
        return getEventCodeKeyPrefix(viewPager) + "#" + pageId + "#" + TYPE_ASPECT_CLICK;
    }

    /**
     * 获取View元素id
     * 通过id获取element ID
     *
     * @param context 上下文
     * @param id      id
     * @return id
     */
    private String getResourceName(Context context, int id) {

        // Ids of 0 or below, such as View.NO_ID (-1), are not looked up.
        String viewId = "";

        //id有效时才获取资源名
        if (id > 0) {
            try {
                //获取到资源id
                String resourceName = context.getResources().getResourceName(id);

                //对资源id拆分
                viewId = splitResourceName(resourceName);
            } catch (Exception e) {
                // A missing resource throws, and the exception is caught here so the name stays
                // empty.
                e.printStackTrace();
            }
        }
        return viewId;
    }

    /**
     * 拆分资源ID 根据"/"拆分,其中拆分后的第二个字符串是element ID
     * 例如：
     * 输入 com.tencent.mobileqq:id/em1
     * 输出 em1
     *
     * @param nameInfo 资源名称
     * @return element ID
     */
    private String splitResourceName(String nameInfo) {
        String[] arrays = nameInfo.split("/");
        if (arrays.length >= 2) {
            String eventId = arrays[1];
            return eventId;
        }
        // A name without a slash is returned unchanged.
        return nameInfo;
    }

    /**
     * 获取事件编号
     * 获取EventCode的前缀
     */
    private String getEventCodeKeyPrefix(View view) {
        Context context = view.getContext();
        String activityName = "";
        // For any other ContextWrapper, the class of its base context is used, one level down; any
        // other context gives an empty prefix.
        if (context instanceof Activity) {
            activityName = context.getClass().getName();
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            activityName = baseContext.getClass().getName();
        }
        return splitActivityName(activityName);
    }

    /**
     * 对获取到栏目名字拆分
     */
    private String splitActivityName(String nameInfo) {
        if (nameInfo == null) {
            return "";
        }

        //按照.来拆分
        String[] arrays = nameInfo.split("\\.");
        if (arrays.length > 0) {
            // Keeps the last dot-separated segment, so com.example.ui.MainActivity becomes
            // MainActivity; a name without dots is returned whole.
            String eventId = arrays[arrays.length - 1];
            return eventId;
        }
        return nameInfo;
    }

    /**
     * 获取View内容
     */
    private String getViewText(View view) {

        String text = "";
        try {
            text = getButtonText(view);

            // A ViewGroup without text of its own takes the first non-empty text among its direct
            // children only.
            if (TextUtils.isEmpty(text) && view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                //遍历子View
                text = getViewGroupText(viewGroup);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 获取TextView 上面的字，实际就是Button上面的字
     */
    private String getButtonText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return "";
    }

    /**
     * 遍历ViewGroup的直接子View, 直到找到控件内容为止
     */
    private String getViewGroupText(ViewGroup viewGroup) {
        String text = "";
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);

            text = getButtonText(childAt);
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return text;
    }

    private boolean isRepeated(String eventCode) {
        /**
         * 判断重复的方法：
         * 1.如果eventCode一样，并且时间在200毫秒之内
         * 2.否则不重复
         */
        long currentTime = System.currentTimeMillis();

        //判断
        if (currentTime - lastTime < MIN_INTERVAL && lastKey != null && lastKey.equals(eventCode)) {
            // A repeat also moves lastTime forward. Identical clicks at 0, 150 and 300 ms report
            // only the first, because each later gap is 150 ms.
            lastTime = currentTime;
            return true;
        } else {
            // A different code, or a gap of 200 ms or more, is reported and becomes the new
            // reference.
            lastKey = eventCode;
            lastTime = currentTime;
            return false;
        }
    }

    /**
     * 上报数据
     */
    public static void reportMessage(EventMessage eventMessage) {
        try {
            //设置使用状态
            eventMessage.setUse(true);
            mTrackEvent.trackEvent(eventMessage);
            if (TrackConfig.DEBUG) {
                Log.d("EventTrack", "采集到事件:" + eventMessage.toString());
            }
        } catch (Exception e) {
            // On any exception, including a null mTrackEvent before init, the flag is cleared and
            // the message goes back to the pool.
            eventMessage.recycleUnchecked();
        }
    }

    /**
     * 定义点击事件
     */
    @Pointcut("execution(* *..onClick(..)) || execution(* *..onCheckedChanged(..)) || execution(* *..onLeftClick(..)) || execution(* *..onRightClick(..))")
    public void onEventClick() {
    }

    /**
     * 定义ListView 或GridView点击事件
     */
    @Pointcut("execution(* *..onItemClick(..))")
    public void onEventItemClick() {
    }
}
