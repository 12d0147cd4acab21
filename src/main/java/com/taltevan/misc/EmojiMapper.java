/*
 * Turns an emoji code string into a bracketed Chinese tag name by scanning a fixed table of
 * code/name pairs; for example, "1f60a" becomes "[微笑]".
 */
package com.taltevan.misc;

import android.support.annotation.NonNull;

public class EmojiMapper {
    /**
     * Flat table: each even index holds a hex code and the next odd index holds its tag name. The
     * length must stay even, or the i + 1 read in toEmojiTag would go past the end. Order matters
     * because lookup takes the first hit.
     */
    private static String  [] emojiPairs = new String[] {
        "1f611","箭头脸",
        "1f60a","微笑",
        "1f606","闭眼张嘴笑",
        "1f603","超期待",
        "1f44f","鼓掌",
        "1f600","闭眼咧牙笑",
        "1f92a","滑稽",
        "1f602","笑哭",
        "1f61c","做鬼脸",
        "1f60b","好吃",
        "1f644","白眼",
        "1f641","喷了",
        "1f612","抠鼻孔",
        "1f620","不服气",
        "1f621","怒了",
        "1f62e","惊讶",
        "1f622","委屈",
        "1f61f","可怜",
        "1f922","脸青",
        "1f623","伤心",
        "1f62d","大哭",
        "263a","不好意思",
        "1f633","害羞",
        "1f929","送爱心",
        "1f618","爱你哟",
        "1f60d","心动",
        "1f61b","开心",
        "1f911","钱",
        "1f415","柴犬",
        "1f63c","猫",
        "1f436","哈士奇",
        "1f601","咧牙笑",
        "1f92d","笑喷",
        "1f60f","斜嘴右看",
        "1f914","思考",
        "2753","问号",
        "1f635","晕",
        "1f626","惊呆",
        "1f630","左眼泪",
        "1f480","骷髅",
        "1f92b","嘘",
        "1f910","闭嘴",
        "1f625","额头汗",
        "1f632","惊愕",
        "1f637","口罩",
        "1f629","厌倦",
        "1f62c","吐彩虹",
        "1f44b","再见",
        "1f595","鄙视",
        "1f617","左哼哼",
        "1f619","右哼哼",
        "1f92c","极其愤怒",
        "1f461","拖鞋",
        "1f528","锤子",
        "1f971","打哈欠",
        "1f62b","黑眼圈",
        "1f634","睡觉",
        "1f450","抱抱",
        "1f615","抬手",
        "1f495","爱心",
        "1f494","心碎",
        "1f339","玫瑰",
        "1f449","戳左脸",
        "1f448","戳右脸",
        "1f91d","握手",
        "1f64f","抱拳",
        "1f919","大拇指",
        "270c","耶",
        "1f44d","棒",
        "1f44e","低级",
        "261d","食指",
        "1f44c","好",
        "1f91f","爱你",
        "1f446","过来",
        "270a","拳头",
        "1f4aa","肌肉",
        "1f43c","熊猫",
        "1f430","兔子",
        "1f437","猪",
        "1f628","羊驼",
        "1f47e","哔哔",
        "1f31e","太阳笑",
        "1f319","夜",
        "2601","白云",
        "1f327","雨",
        "1f328","黄色的雨",
        "1f340","四叶草",
        "2708","飞机",
        "1f4f7","相机",
        "1f3a4","麦克风",
        "1f3b5","音乐",
        "1f36d","棒棒糖",
        "1f192","6",
        "1f56f","蜡烛",
        "1f6cb","沙发",
        "1f37b","干杯",
        "1f382","蛋糕",
        "1f381","礼物",
        "1f492","喜",
        "1f552","钟",
        "1f9fc","肥皂",
        "1f9e3","围巾",
        "1f389","礼花",
        "1f349","西瓜",
        "1f928","怀疑",
        "2049","疑问",
        "1f697","开车",
        "1f63a","可爱",
        "1f639","捂脸",
        "1f61e","吐血",
        "1f917","奋斗",
        "1f605","尴尬",
        "1f60e","墨镜",
        "1f604","捧腹大笑",
        "1f609","机智"
    };
    /**
     * Matches by substring, not equality: the first table code found anywhere inside emoji wins.
     * So an input with a suffix, such as "1f60a-fe0f", still maps, and an input holding several
     * listed codes maps by the earliest table entry. Null becomes an empty string and an unmatched
     * input comes back unchanged, so the result is never null.
     */
    public static @NonNull String toEmojiTag(String emoji) {
        for (int i = 0; i < emojiPairs.length; i += 2) {
            if (emoji != null && emoji.contains(emojiPairs[i])) {
                return '[' + emojiPairs[i + 1] + ']';
            }
        }
        if (emoji == null) {
            emoji = "";
        }
        return emoji;
    }
}
