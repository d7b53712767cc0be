/*
 * Models a room's viewer-list response: the body holds room info with a viewer count, the anchor
 * as a LiveViewer, and a fans list of LiveViewer entries. The list may end with an entry whose
 * user id is "0" and whose unLoginCount gives the number of viewers who are not logged in.
 * containsUnlogin tests for that last entry, and getViewersList expands it into that many "0"
 * placeholders.
 */
package com.solrorel.me.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveViewersBean extends BaseBean {
    private LiveViewers body;

    public LiveViewers getBody() {
        return body;
    }

    public static class LiveViewer {
        private String user_id;
        private String user_name;
        private String user_icon;
        private String is_followed;
        private String user_gender;

        private String follow_count;
        private String fans_count;
        private String gift_count;

        /**
         * The only constructor; every field except user_id stays null and unLoginCount stays 0, as
         * in the placeholders getViewersList creates.
         */
        public LiveViewer(String user_id) {
            this.user_id = user_id;
        }

        public String getGift_count() {
            return gift_count;
        }

        public String getFollow_count() {
            return follow_count;
        }

        public String getFans_count() {
            return fans_count;
        }
        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getUser_gender() {
            return user_gender;
        }

        public String getIs_followed() {
            return is_followed;
        }

        public void setIs_followed(String is_followed) {
            this.is_followed = is_followed;
        }

        /**
         * Both LiveViewers methods read it only from the last fans_list entry; the class has no
         * setter for it.
         */
        private int unLoginCount;

        public int getUnLoginCount() {
            return unLoginCount;
        }
    }

    public static class RoomInfo {
        private String viewer;

        public String getViewer() {
            return viewer;
        }
    }
    public static class LiveViewers {
        private RoomInfo room_info;
        private LiveViewer anchor_info;
        private List<LiveViewer> fans_list;

        public RoomInfo getRoom_info() {
            return room_info;
        }

        public LiveViewer getAnchor_info() {
            return anchor_info;
        }

        public List<LiveViewer> getFans_list() {
            return fans_list;
        }

        /**
         * Returns true only when the last entry has user id "0" and a positive unLoginCount. An
         * empty list makes get(-1) throw, and a null user id on the last entry throws too; both
         * exceptions are caught and printed, and false is returned.
         */
        public boolean containsUnlogin() {
            if (fans_list == null) {
                return false;
            }
            try {
                LiveViewer last = fans_list.get(fans_list.size() - 1);
                if (last.getUser_id().equals("0") && last.getUnLoginCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns null for a null list, and the original list itself when there is no "0" entry at
         * the end or an exception is caught. Example: three entries ending in user "0" with
         * unLoginCount 2 give a new list of the two real viewers followed by two "0" placeholders.
         * A last entry with count 0 is just dropped.
         */
        public List<LiveViewer> getViewersList() {
            if (fans_list == null) {
                return null;
            }
            List<LiveViewer> list = null;
            try {
                // A trailing entry with user id "0" stands for the not-logged-in viewers; expand it into placeholders
                LiveViewer last = fans_list.get(fans_list.size() - 1);
                if (last.getUser_id().equals("0") && last.getUnLoginCount() >= 0) {
                    list = new ArrayList<LiveViewer>();
                    list.addAll(fans_list);
                    // Removes by index in the copy, at the position the last entry held, so
                    // fans_list itself is left unchanged.
                    list.remove(fans_list.size() - 1);
                    for (int i=0;i<last.getUnLoginCount();i++) {
                        list.add(new LiveViewer("0"));
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fans_list;
        }
    }
}
