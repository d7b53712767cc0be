/*
 * Lets Gson parse a top-level JSON array of albums straight into a list.
 */
package fm.pogo.app.bean;

import fm.pogo.app.bean.common.AlbumBean;

import java.util.ArrayList;

public class AlbumListBean extends ArrayList<AlbumBean> {
}
