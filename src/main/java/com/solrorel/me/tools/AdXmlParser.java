/*
 * Reads an XML ad document with an Android pull parser and builds one AdBean per Ad element,
 * filling it from child elements as they stream past. The bean in progress lives in a local that
 * is null outside an Ad, so most child tags are ignored there, and a closing Ad tag moves the bean
 * into the result list. An Icon element only records in resourceType which bean field the next
 * StaticResource fills; that StaticResource reads its text and clears the marker. Tracking
 * elements route their text to one per-event bean setter chosen by the event attribute, once both
 * the event and source attributes have been seen.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;
import android.util.Xml;

import com.solrorel.me.bean.AdBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdXmlParser{

    private String logTag = "AdParser";

    /**
     * Parser errors and malformed width or height numbers propagate to the caller; the input is
     * read as UTF-8.
     */
    public List<AdBean> parseAds(InputStream inStream) throws Exception {
        // Right after setInput the parser reports START_DOCUMENT, so the first loop pass creates
        // this list and the method returns an empty list, not null, when no Ad element completes.
        List<AdBean> ads = null;
        // Bean being filled; stays null before the first Ad and after each closing Ad, which makes
        // the child-tag branches skip their work.
        AdBean ad = null;
        // 下一个 StaticResource 所属的链接类型
        String resourceType = "";
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    ads = new ArrayList<AdBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // A new Ad start replaces any bean not yet closed, and that earlier bean is
                    // not added to the list; only the id attribute is copied, though every
                    // attribute is logged.
                    if (name.equals("Ad")) {
                        ad = new AdBean();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("id".equals(key)) {
                                ad.setId(value);
                            }
                            Logger.i(logTag, "key:" + key + " ### " + "value:" + value);
                        }
                    } else if (name.equals("AdTitle")) {
                        if (null != ad) {
                            // Reading a value advances the parser to the text event; the next() at
                            // the loop end then moves past it. An element with no text gives an
                            // empty value.
                            eventType = parser.next();
                            Logger.d(logTag, "AdTitle:" + parser.getText());
                            ad.setTitle(textOf(parser));
                        }
                    } else if (name.equals("Icon")) {
                        // "0" matches none of the branches below, so an Icon whose type is missing
                        // or unrecognised sets nothing and leaves resourceType as it was.
                        String iconType = "0";
                        String width = "";
                        String height = "";
                        String program = "";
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
                            // For action icons the "program" attribute becomes the button name.
                            if ("program".equals(key)) {
                                program = value;
                            }
                            if ("width".equals(key)) {
                                width = value;
                            }
                            if ("height".equals(key)) {
                                height = value;
                            }
                        }
                        // With no current ad the whole Icon is skipped, including the resourceType
                        // marker, so a following StaticResource is ignored too.
                        if (null != ad) {
                            if ("thumbnail".equals(iconType)) {
                                // Width and height are parsed as floats, e.g. width "320" gives
                                // 320.0f; a non-numeric value throws NumberFormatException out of
                                // parseAds.
                                if (!TextUtils.isEmpty(width)) {
                                    ad.setImgWidth(Float.parseFloat(width));
                                }
                                if (!TextUtils.isEmpty(height)) {
                                    ad.setImgHeight(Float.parseFloat(height));
                                }
                                eventType = parser.next();
                                Logger.d(logTag, "获取到图片链接：" + ad.getImgWidth() + "##" + ad.getImgHeight());
                                // Links this Icon to the StaticResource that follows it: for
                                // example <Icon type="thumbnail" width="320"> then
                                // <StaticResource>u</StaticResource> ends with imgWidth 320.0 and
                                // imgUrl "u".
                                resourceType = "imageUrl";
                            } else if ("brand".equals(iconType)) {
                                eventType = parser.next();
                                Logger.d(logTag, "获取到图片brand");
                                resourceType = "brandUrl";
                            } else if ("action".equals(iconType)) {
                                eventType = parser.next();
                                Logger.d(logTag, "获取到action");
                                if (!TextUtils.isEmpty(program)) {
                                    ad.setBtnName(program);
                                }
                                resourceType = "actionUrl";
                            }
                        }
                    } else if (name.equals("MediaFile")) {
                        // Each MediaFile overwrites the video URL, so the last one inside an Ad
                        // wins.
                        if (null != ad) {
                            eventType = parser.next();
                            ad.setVideoUrl(textOf(parser));
                        }
                    } else if ("StaticResource".equals(name)) {
                        // With resourceType empty, as it is before any Icon or after one
                        // StaticResource has been consumed, the element is skipped.
                        if ("imageUrl".equals(resourceType)) {
                            if (null != ad) {
                                eventType = parser.next();
                                ad.setImgUrl(textOf(parser));
                            }
                            // The marker is cleared even when there is no current ad, so one Icon
                            // feeds at most one StaticResource.
                            resourceType = "";
                        } else if ("brandUrl".equals(resourceType)) {
                            if (null != ad) {
                                eventType = parser.next();
                                ad.setBrandUrl(textOf(parser));
                            }
                            resourceType = "";
                        } else if ("actionUrl".equals(resourceType)) {
                            if (null != ad) {
                                eventType = parser.next();
                                ad.setActionUrl(textOf(parser));
                            }
                            resourceType = "";
                        }
                    } else if ("ClickTracking".equals(name)) {
                        // Click tracking URLs accumulate in document order in a list created on
                        // the first entry; duplicates are kept.
                        if (null != ad) {
                            eventType = parser.next();
                            String action = textOf(parser);
                            ArrayList<String> clickTracking = ad.getClickTracking();
                            if (null == clickTracking) {
                                clickTracking = new ArrayList<String>();
                                clickTracking.add(action);
                                ad.setClickTracking(clickTracking);
                            } else {
                                clickTracking.add(action);
                                ad.setClickTracking(clickTracking);
                            }
                        }
                    } else if ("ClickThrough".equals(name)) {
                        // Single value; a later ClickThrough in the same Ad overwrites an earlier
                        // one.
                        if (null != ad) {
                            eventType = parser.next();
                            ad.setClickThrough(textOf(parser));
                        }
                    } else if ("Tracking".equals(name)) {
                        // Text is read only if the event attribute and a source attribute with the
                        // one accepted value are both present; the check sits inside the attribute
                        // loop, so the text is read as soon as the second of them is seen. Event
                        // names not listed below are only logged.
                        if (null != ad) {
                            String eventName = "";
                            String eventFlag = "";
                            String eventValue = "";
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);

                                if ("event".equals(key)) {
                                    // eventFlag and eventName hold the attribute names themselves,
                                    // only as markers that those attributes were seen.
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
                                    eventType = parser.next();
                                    action = eventValue;
                                    if ("pause".equals(action)) {
                                        ad.setPause(textOf(parser));
                                    } else if ("resume".equals(action)) {
                                        ad.setResume(textOf(parser));
                                    } else if ("complete".equals(action)) {
                                        ad.setComplete(textOf(parser));
                                    } else if ("start".equals(action)) {
                                        ad.setStart(textOf(parser));
                                    } else if ("firstQuartile".equals(action)) {
                                        ad.setFirstQuartile(textOf(parser));
                                    } else if ("midpoint".equals(action)) {
                                        ad.setMidpoint(textOf(parser));
                                    } else if ("thirdQuartile".equals(action)) {
                                        ad.setThirdQuartile(textOf(parser));
                                    } else if ("timeSpentViewing".equals(action)) {
                                        ad.setTimeSpentViewing(textOf(parser));
                                    } else if ("skip".equals(action)) {
                                        ad.setSkip(textOf(parser));
                                    }
                                    Logger.i(logTag, "eventName:" + action + " ### " + "eventValue:" + textOf(parser));
                                }
                            }
                        }
                    } else if ("Impression".equals(name)) {
                        // Impression URLs build up the same way as click tracking: a lazily
                        // created list, in document order, duplicates kept.
                        if (null != ad) {
                            eventType = parser.next();
                            String impression = textOf(parser);
                            ArrayList<String> impressions = ad.getImpression();
                            if (null == impressions) {
                                impressions = new ArrayList<String>();
                                impressions.add(impression);
                                ad.setImpression(impressions);
                            } else {
                                impressions.add(impression);
                                ad.setImpression(impressions);
                            }
                        }
                    }
                    break;
                // Only a closing Ad tag matters here; it commits the bean and resets ad, so stray
                // children after it are ignored until the next Ad starts.
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("Ad")) {
                        if (null != ads && null != ad) {
                            ads.add(ad);
                        }
                        ad = null;
                    }
                    break;
            }
            // Advances exactly one event per pass; branches that already called next() to reach
            // their text make this call step past that text event.
            eventType = parser.next();
        }

        return ads;
    }

    /**
     * Returns the current event's text trimmed, e.g. " abc " gives "abc"; a null text, as when the
     * event reached is not a text event, becomes the empty string.
     */
    private static String textOf(XmlPullParser parser) {
        String text = parser.getText();
        return text == null ? "" : text.trim();
    }
}
