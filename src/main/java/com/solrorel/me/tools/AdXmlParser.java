package com.solrorel.me.tools;

import android.text.TextUtils;
import android.util.Xml;

import com.solrorel.me.bean.AdBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Pull parser that turns Ad elements of an ad XML feed into AdBean objects, filling each from the
 * child tags met while that Ad is open.
 */
public class AdXmlParser{

    private String logTag = "AdParser";

    /**
     * Returns null if the stream never yields START_DOCUMENT. Malformed XML and non-numeric width
     * or height throw to the caller.
     */
    public List<AdBean> parseAds(InputStream inStream) throws Exception {
        List<AdBean> mAs = null;
        AdBean mA = null;
        // 下一个 StaticResource 所属的链接类型
        String resourceType = "";
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    mAs = new ArrayList<AdBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("Ad")) {
                        mA = new AdBean();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("id".equals(key)) {
                                mA.setId(value);
                            }
                            Logger.i(logTag, "key:" + key + " ### " + "value:" + value);
                        }
                    } else if (name.equals("AdTitle")) {
                        if (null != mA) {
                            // Reading a value advances the parser to the text event; the next() at
                            // the loop end then moves past it. An element with no text gives an
                            // empty value.
                            eventType = parser.next();
                            Logger.d(logTag, "AdTitle:" + parser.getText());
                            mA.setTitle(textOf(parser));
                        }
                    } else if (name.equals("Icon")) {
                        // The type defaults to "0", which matches no branch, so an Icon without
                        // thumbnail, brand or action sets no resource type.
                        String iconType = "0";
                        String width = "";
                        String height = "";
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            Logger.d(logTag, "key:" + key + " ### " + "value:" + value);

                            // 资源类型
                            if ("type".equals(key) && "thumbnail".equals(value)) {
                                iconType = value;
                            }
                            if ("type".equals(key) && "brand".equals(value)) {
                                iconType = value;
                            }
                            if ("type".equals(key) && "action".equals(value)) {
                                iconType = value;
                            }
                            // A "program" attribute is stored in width. For action icons that
                            // value becomes the button name.
                            if ("program".equals(key)) {
                                width = value;
                            }
                            if ("width".equals(key)) {
                                width = value;
                            }
                            if ("height".equals(key)) {
                                height = value;
                            }
                        }
                        if (null != mA) {
                            if ("thumbnail".equals(iconType)) {
                                if (!TextUtils.isEmpty(width)) {
                                    mA.setImgWidth(Float.parseFloat(width));
                                }
                                if (!TextUtils.isEmpty(height)) {
                                    mA.setImgHeight(Float.parseFloat(height));
                                }
                                eventType = parser.next();
                                Logger.d(logTag, "获取到图片链接：" + mA.getImgWidth() + "##" + mA.getImgHeight());
                                // Records which field the next StaticResource fills. It is cleared
                                // after use, so a StaticResource with no preceding Icon is
                                // ignored.
                                resourceType = "imageUrl";
                            } else if ("brand".equals(iconType)) {
                                eventType = parser.next();
                                Logger.d(logTag, "获取到图片brand");
                                resourceType = "brandUrl";
                            } else if ("action".equals(iconType)) {
                                eventType = parser.next();
                                Logger.d(logTag, "获取到action");
                                if (!TextUtils.isEmpty(width)) {
                                    mA.setBtnName(width);
                                }
                                resourceType = "actionUrl";
                            }
                        }
                    } else if (name.equals("MediaFile")) {
                        if (null != mA) {
                            eventType = parser.next();
                            mA.setVideoUrl(textOf(parser));
                        }
                    } else if ("StaticResource".equals(name)) {
                        if ("imageUrl".equals(resourceType)) {
                            if (null != mA) {
                                eventType = parser.next();
                                mA.setImgUrl(textOf(parser));
                            }
                            resourceType = "";
                        } else if ("brandUrl".equals(resourceType)) {
                            if (null != mA) {
                                eventType = parser.next();
                                mA.setBrandUrl(textOf(parser));
                            }
                            resourceType = "";
                        } else if ("actionUrl".equals(resourceType)) {
                            if (null != mA) {
                                eventType = parser.next();
                                mA.setActionUrl(textOf(parser));
                            }
                            resourceType = "";
                        }
                    } else if ("ClickTracking".equals(name)) {
                        if (null != mA) {
                            eventType = parser.next();
                            String action = textOf(parser);
                            ArrayList<String> clickTracking = mA.getClickTracking();
                            if (null == clickTracking) {
                                clickTracking = new ArrayList<String>();
                                clickTracking.add(action);
                                mA.setClickTracking(clickTracking);
                            } else {
                                clickTracking.add(action);
                                mA.setClickTracking(clickTracking);
                            }
                        }
                    } else if ("ClickThrough".equals(name)) {
                        if (null != mA) {
                            eventType = parser.next();
                            mA.setClickThrough(textOf(parser));
                        }
                    } else if ("Tracking".equals(name)) {
                        if (null != mA) {
                            String eventName = "";
                            String eventFlag = "";
                            String eventValue = "";
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);

                                // The flags are checked inside the attribute loop. The URL is read
                                // only once both an event attribute and source="tyroo" have been
                                // seen, so attribute order decides when the read happens.
                                if ("event".equals(key)) {
                                    eventFlag = key;
                                    eventValue = value;
                                }
                                if ("source".equals(key)) {
                                    if ("tyroo".equals(value)) {
                                        eventName = key;
                                    }
                                }
                                if ("event".equals(eventFlag) && "source".equals(eventName)) {
                                    String action = "";
                                    // Text is read at the moment the condition first holds; on any
                                    // further attribute pass it would advance the parser again.
                                    eventType = parser.next();
                                    action = eventValue;
                                    if ("pause".equals(action)) {
                                        mA.setPause(textOf(parser));
                                    } else if ("resume".equals(action)) {
                                        mA.setResume(textOf(parser));
                                    } else if ("complete".equals(action)) {
                                        mA.setComplete(textOf(parser));
                                    } else if ("start".equals(action)) {
                                        mA.setStart(textOf(parser));
                                    } else if ("firstQuartile".equals(action)) {
                                        mA.setFirstQuartile(textOf(parser));
                                    } else if ("midpoint".equals(action)) {
                                        mA.setMidpoint(textOf(parser));
                                    } else if ("thirdQuartile".equals(action)) {
                                        mA.setThirdQuartile(textOf(parser));
                                    } else if ("timeSpentViewing".equals(action)) {
                                        mA.setTimeSpentViewing(textOf(parser));
                                    } else if ("skip".equals(action)) {
                                        mA.setSkip(textOf(parser));
                                    }
                                    Logger.i(logTag, "eventName:" + action + " ### " + "eventValue:" + textOf(parser));
                                }
                            }
                        }
                    } else if ("Impression".equals(name)) {
                        if (null != mA) {
                            eventType = parser.next();
                            String impression = textOf(parser);
                            ArrayList<String> impressions = mA.getImpression();
                            if (null == impressions) {
                                impressions = new ArrayList<String>();
                                impressions.add(impression);
                                mA.setImpression(impressions);
                            } else {
                                impressions.add(impression);
                                mA.setImpression(impressions);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An Ad is kept only when it closes. Child tags outside an open Ad are skipped
                    // by the null checks.
                    if (parser.getName().equals("Ad")) {
                        if (null != mAs && null != mA) {
                            mAs.add(mA);
                        }
                        mA = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        return mAs;
    }

    private static String textOf(XmlPullParser parser) {
        String text = parser.getText();
        return text == null ? "" : text.trim();
    }
}
