/*
 * The body wraps a list of Problem entries, each with a title, its text in tex, a picture and a
 * link, all strings. With no setters, each stays null unless it is filled from outside, so a
 * problem may lack any of them.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of a help topic: its list of problems.
 */
public class ProblemBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<Problem> list;

        public List<Problem> getList() {
            return list;
        }
    }

    public static class Problem {
        private String title;
        private String tex;
        private String pic;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getTex() {
            return tex;
        }

        public String getPic() {
            return pic;
        }

        public String getLink() {
            return link;
        }
    }
}
