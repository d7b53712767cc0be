/*
 * Shows search results as album rows from album_list_item and colours each occurrence of the
 * search keyword in the album name and description. The fragment sets the albums and the keyword
 * before attaching the adapter. Each bind writes the plain text first, and highlightKeyword then
 * lays colour spans over it. Tapping a row opens AlbumDetailActivity for that album.
 */
package fm.pogo.app.module.main.search;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemViewHolder> {

    private List<AlbumBean> albums;
    /**
     * Read during every bind, so it must be non-null by the time rows are bound; the fragment sets
     * it from the search box.
     */
    private String keyword;

    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(this.albums.get(position), position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AlbumBean data, int position);

    }

    private class AlbumViewHolder extends ItemViewHolder {

        private SimpleDraweeView albumPic = (SimpleDraweeView) itemView.findViewById(R.id.album_pic);
        private TextView albumName = (TextView) itemView.findViewById(R.id.album_name);
        private TextView albumDesc = (TextView) itemView.findViewById(R.id.album_desc);
        private TextView albumShows = (TextView) itemView.findViewById(R.id.album_shows);

        public AlbumViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false));
        }

        @Override
        public void bind(final AlbumBean album, int position) {
            ImageLoader.load(this.albumPic, album.getPicture());
            this.albumName.setText(album.getName());
            this.albumDesc.setText(album.getDescription());
            this.albumShows.setText(String.format("%s Shows | %s Play", album.getTotalCount(), album.getShowCount()));

            // Runs after setText, so a recycled row starts from unstyled text and never keeps
            // spans from its previous album.
            highlightKeyword(this.albumName, keyword);
            highlightKeyword(this.albumDesc, keyword);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumDetailActivity.start(itemView.getContext(), album.getId(), album.getName());
                }
            });
        }

        /**
         * Matching ignores case, but the spans go on a copy of the displayed text, so its letters
         * keep their case. For keyword "rock" and text "Rock and rock", matches at 0 and 9 give
         * spans 0–4 and 9–13. The search resumes after each match, so matches never overlap: "aa"
         * in "aaa" is coloured once.
         */
        private void highlightKeyword(TextView textView, String keyword) {
            keyword = keyword.toLowerCase();
            String text = textView.getText().toString().toLowerCase();

            SpannableString ss = new SpannableString(textView.getText());

            // an empty keyword would never advance the search position
            if (keyword.isEmpty() || !text.contains(keyword)) return;

            int startPos = 0;
            while ((startPos = text.indexOf(keyword, startPos)) != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#75BAB3"));
                ss.setSpan(colorSpan, startPos, startPos+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startPos += keyword.length();
            }

            // Only reached when at least one match was found; otherwise the plain text set in bind
            // stays as it is.
            textView.setText(ss);
        }

    }

}
