/*
 * Turns an XML stream into VideoEffect objects using an Android pull parser. Each <module> start
 * tag opens a new effect, and each recognised child tag inside it sets one field. The matching
 * </module> appends the effect to the result list. Tags outside a module, and tags with unknown
 * names, are skipped.
 */
package com.melteTec.www;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

class VideoEffectParser {

    /**
     * Reads is as UTF-8 and leaves closing it to the caller. Any parse error, or a numeric tag
     * whose text is not a plain integer, comes out as an exception, and no partial list is
     * returned.
     */
    static List<VideoEffect> ReadXmlByPull(InputStream is) throws Exception {
        List<VideoEffect> list = null;
        VideoEffect Effect = null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, "utf-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The parser reports START_DOCUMENT first, so the list exists before any
                    // module. A document with no modules gives an empty list.
                    list = new ArrayList<VideoEffect>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("module".equals(xmlPullParser.getName())) {
                        // A second <module> that starts before the first one closes replaces the
                        // unfinished effect, and that effect is lost.
                        Effect = new VideoEffect();
                        break;
                    }
                    if (Effect != null) {
                        if ("type".equals(xmlPullParser.getName())) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the loop's next() moves past it. When a tag name
                            // repeats, the last value wins.
                            Effect.setType(xmlPullParser.nextText());
                            break;
                        }
                        if ("method".equals(xmlPullParser.getName())) {
                            Effect.setMethod(xmlPullParser.nextText());
                            break;
                        }
                        if ("clsid".equals(xmlPullParser.getName())) {
                            Effect.setClsid(xmlPullParser.nextText());
                            break;
                        }
                        if ("name".equals(xmlPullParser.getName())) {
                            Effect.setName(xmlPullParser.nextText());
                            break;
                        }
                        if ("friendlyname".equals(xmlPullParser.getName())) {
                            Effect.setFriendlyName(xmlPullParser.nextText());
                            break;
                        }
                        if ("description".equals(xmlPullParser.getName())) {
                            Effect.setDescription(xmlPullParser.nextText());
                            break;
                        }
                        if ("framecount".equals(xmlPullParser.getName())) {
                            // Moves to the TEXT event and parses it, so
                            // <framecount>12</framecount> gives 12. Surrounding whitespace, or an
                            // empty element whose getText is null, makes Integer.parseInt throw
                            // NumberFormatException.
                            xmlPullParser.next();
                            Effect.setFrameCount(Integer.parseInt(xmlPullParser.getText()));
                            break;
                        }
                        if ("mincount".equals(xmlPullParser.getName())) {
                            xmlPullParser.next();
                            Effect.setMinCount(Integer.parseInt(xmlPullParser.getText()));
                            break;
                        }
                        if ("fragment".equals(xmlPullParser.getName())) {
                            Effect.setFragmentShader(xmlPullParser.nextText());
                            break;
                        }
                        if ("vertex".equals(xmlPullParser.getName())) {
                            Effect.setVertexShader(xmlPullParser.nextText());
                            break;
                        }
                        if ("opaque".equals(xmlPullParser.getName())) {
                            Effect.setOpaque(xmlPullParser.nextText());
                            break;
                        }
                        if ("key".equals(xmlPullParser.getName())) {
                            xmlPullParser.next();
                            Effect.setKey(Integer.parseInt(xmlPullParser.getText()));
                            break;
                        }
                        if ("restype".equals(xmlPullParser.getName())) {
                            xmlPullParser.next();
                            Effect.setResType(Integer.parseInt(xmlPullParser.getText()));
                            break;
                        }
                        if ("path".equals(xmlPullParser.getName())) {
                            // Unlike the other tags, repeated <path> tags add entries instead of
                            // overwriting one.
                            Effect.setResPath(xmlPullParser.nextText());
                            break;
                        }
                        if ("source".equals(xmlPullParser.getName())) {
                            Effect.setSource(xmlPullParser.nextText());
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only a module that closes with an open effect is added. The field is then
                    // cleared, so stray child tags before the next <module> are ignored.
                    if ("module".equals(xmlPullParser.getName()) && Effect != null) {
                        list.add(Effect);
                        Effect = null;
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return list;
    }
}
