/*
 * Checks that JSON replies parse into the app's beans through the head/body envelope, including a
 * comment's nested reply_to and at_user objects and a status-100 head. It also checks that a
 * BeautyBean's toString text reads back through createFromJson, and that text which is not JSON
 * yields default values.
 */
package com.solrorel.me.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrorel.me.json.JsonUtils;
import java.util.List;
import org.junit.Test;

public class BeanParsingTest {

    @Test
    public void serverRepliesReachTheBeansThroughTheEnvelope() {
        // The reply has status 0 and a body array with one comment whose nested objects must also
        // reach their bean classes.
        String reply = "{\"head\":{\"status\":0,\"msg\":\"\"},\"body\":["
                + "{\"c_id\":\"7\",\"user_id\":\"12\",\"user_name\":\"ann\",\"comment\":\"hi @bob\",\"create_time\":\"1500000000\","
                + "\"reply_to\":{\"user_id\":\"3\",\"user_name\":\"cy\"},\"at_user\":[{\"user_id\":\"4\",\"user_name\":\"bob\"}]}]}";
        CommentListBean comments = JsonUtils.fromJson(reply, CommentListBean.class);
        assertTrue(comments.getHead().isSuccess());
        List<CommentListBean.Comment> body = comments.getBody();
        assertEquals(1, body.size());
        assertEquals("7", body.get(0).getC_id());
        assertEquals("cy", body.get(0).getReply_to().getUser_name());
        assertEquals("4", body.get(0).getAt_user().get(0).getUser_id());

        // Status 100 with an empty body object must read as not logged in, both through the head
        // field and through getHead, and must not count as success.
        BaseBean unLogin = JsonUtils.fromJson("{\"head\":{\"status\":100,\"msg\":\"login\"},\"body\":{}}", BaseBean.class);
        assertTrue(unLogin.head.isUnLogin());
        assertFalse(unLogin.getHead().isSuccess());
    }

    @Test
    public void aStoredBeautySettingReadsBackAndBadTextGivesTheDefault() {
        StickerBean.BeautyBean bean = StickerBean.BeautyBean.createDefaultBean();
        bean.skin = 8.5f;
        // The bean's own toString output is the stored form, and createFromJson must read it back
        // with the changed skin value and the untouched eye value.
        StickerBean.BeautyBean read = StickerBean.BeautyBean.createFromJson(bean.toString());
        assertEquals(8.5f, read.skin, 0f);
        assertEquals(bean.eye, read.eye, 0f);
        // The expected value comes from a fresh default bean, so the test holds whatever the
        // defaults are.
        assertEquals(StickerBean.BeautyBean.createDefaultBean().face,
                StickerBean.BeautyBean.createFromJson("not json").face, 0f);
    }
}
