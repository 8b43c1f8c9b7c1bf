/*
 * Masks push message text: if it contains any listed keyword, it is replaced by a generic "new
 * message" line in Chinese or English, chosen from the app's language setting.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class NotificationContentUtils {

    /**
     * Duplicate entries such as "更新" are harmless, since the scan stops at the first match.
     */
    private static String[] sensitiveWords = {"点赞", "被赞", "评论", "喜欢", "关注", "动态", "回复", "删除", "寿星",
            "阅读", "提醒", "新闻", "活动", "广告", "推荐", "更新", "添加", "好友", "转发", "积分", "留言",
            "@", "服务", "社交", "价格", "资金", "报价", "商机", "线索", "每日", "一问", "功能", "分享",
            "系统", "更新", "商务", "商店", "报表", "竞争", "微博", "资讯", "点评", "小说", "直播", "大V",
            "大v", "主播", "陌生", "异性", "可能认识", "投资", "股票", "贷款", "基金", "贵金属", "推广",
            "宣传", "折扣", "红包", "领劵", "领劵", "好评", "差评", "产品", "授信", "商家", "额度", "保险",
            "续保", "续费", "抽奖", "签到", "任务", "偷菜", "金币", "预警", "申请", "发布", "邮件", "邮箱",
            "物流", "订单", "待办", "影音", "视听", "影视", "明星", "打折", "优惠", "降价", "涨价", "通知",
            "升级", "引用", "接龙", "调研", "调查", "促销", "运营", "财经", "社区", "话题", "店铺", "公告"};

    /**
     * 推送消息对消息内容的格式化
     *
     * @param paramsContent  传入的消息内容
     * @return 含敏感词时返回通用提示，否则返回原内容
     */
    public static String getFormatWords(String paramsContent, Context context) {
        String resultStr="";
        // Without a selected language, the Chinese notice is used.
        if(LocalManageUtil.getSelectLanguage(context)!= null) {
            Log.i("getFormatWords", Locale.TAIWAN.getLanguage() + "");
            Log.i("getFormatWords", Locale.CHINA.getLanguage() + "");
            String language = LocalManageUtil.getSetLanguageLocale(context).getLanguage();

            // An empty language or "zh" keeps Chinese, so Traditional Chinese settings also get
            // the Chinese text; any other code, such as "en" or "ja", gets English.
            if(TextUtils.isEmpty(language) || language.equals("zh")){
                resultStr="您有一条新消息";
            }else{
                resultStr="You have a new message.";
            }
        }else {
            resultStr="您有一条新消息";
        }

        // Null or empty content is returned unchanged.
        if(!TextUtils.isEmpty(paramsContent) && sensitiveWords!= null && sensitiveWords.length>0){
            for(int i=0; i<sensitiveWords.length; i++){
                // This is a case-sensitive substring test, which is why both "大V" and "大v" are
                // listed. For example, "有人评论了你的动态" contains "评论" and becomes the generic notice.
                if(paramsContent.contains(sensitiveWords[i])){
                    return resultStr;
                }
            }
        }
        return paramsContent;
    }

}
