/*
 * Lists every image path in the MediaStore external images table in a three-column grid and lets
 * the user tick one picture (single mode) or up to max, then fires EventOnPicturePick with ID and
 * the picks when confirm is pressed. setData and setID are meant to be called before the view
 * exists. onViewCreated starts loader 0, whose onLoadFinished builds a new adapter. Taps go to
 * clickListener, which edits the adapter's picks and, in multi mode, rewrites the title count.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleDialogFragment;
import com.talvovio.android.utils.anim.HideBottomHelp;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

public class PickPictureFragment extends BaseTitleDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    @InjectView(R.id.local_image_list)
    RecyclerView rvImageList;
    @InjectView(R.id.confirm)
    Button btnConfirm;

    boolean takeSingle;
    /**
     * Upper bound on picks in multi mode only; single mode ignores it.
     */
    int max;
    /**
     * Returned unchanged in the event so a receiver can match the result to its request.
     */
    String ID;

    public void setData(boolean takeSingle, int max) {
        this.takeSingle = takeSingle;
        this.max = max;
    }

    HideBottomHelp help = null;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // help is created in onViewCreated before this listener is attached.
            help.onScrollStateChange(newState);
        }
    };

    public void setID(String ID) {
        this.ID = ID;
    }

    GridLayoutManager gridLayoutManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rvImageList.setLayoutManager(gridLayoutManager);
        help = new HideBottomHelp(btnConfirm);

        // Results arrive in onLoadFinished with this fragment as callbacks.
        getLoaderManager().initLoader(0, null, this);
        rvImageList.setOnScrollListener(onScrollListener);
        btnConfirm.setOnClickListener(this);
    }

    @Inject
    EventManager eventManager;

    @Override
    public int fromLayout() {
        return R.layout.fragment_pick_photo;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        tvTitleLable.setText("选择图片");
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // DATA holds the file path that the adapter loads and that ends up in the event.
        String[] columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ArrayList<String> list = Lists.newArrayList();
        // A null or empty cursor leaves the list empty, so the grid shows nothing.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String item = cursor.getString(dataColumnIndex);

                list.add(item);
            }
        }

        // A new adapter on every finished load, so picks made before a reload are dropped.
        adapter = new LocalImageListAdapter();
        adapter.setDatas(list);
        // Set before setAdapter so every holder gets the listener.
        adapter.setPhotoPickListener(clickListener);
        rvImageList.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    LocalImageListAdapter adapter;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read from the tag set in onBindViewHolder.
            int position = (Integer) view.getTag(R.id.tag_position);
            String item = adapter.getDatas().get(position);

            if (adapter.getPicks().indexOf(item) == -1) {
                if (takeSingle) {
                    // Single mode replaces any earlier pick; with picks [a], tapping b leaves [b]
                    // and refreshes a's cell to clear its check.
                    if (adapter.getPicks().size() == 0) {
                        adapter.getPicks().add(item);
                    } else {
                        String oldItem = adapter.getPicks().get(0);
                        adapter.getPicks().clear();
                        adapter.getPicks().add(item);

                        int index = adapter.getDatas().indexOf(oldItem);

                        adapter.notifyItemChanged(index);
                    }
                } else {
                    // At the limit the tap is ignored, so with max 3 and three picks a fourth tap
                    // changes nothing.
                    if (adapter.getPicks().size() < max) {
                        adapter.getPicks().add(item);

                        tvTitleLable.setText(String.format(DefTitle, adapter.getPicks().size(), max));
                    }
                }
            } else {
                // Tapping the picked item again in single mode keeps it picked; multi mode removes
                // it.
                if (!takeSingle) {
                    adapter.getPicks().remove(item);

                    tvTitleLable.setText(String.format(DefTitle, adapter.getPicks().size(), max));
                }
            }
            // Every branch redraws the tapped cell.
            adapter.notifyItemChanged(position);
        }
    };

    public static class EventOnPicturePick {
        public ArrayList<String> paths;
        public String ID;

        public EventOnPicturePick(String ID, ArrayList<String> paths) {
            this.paths = paths;
            this.ID = ID;
        }
    }

    /**
     * Filled with the pick count and max, as in the title after two of nine picks.
     */
    public static final String DefTitle = "已经选择了(%s/%s)张图片";

    /**
     * Only the confirm button uses this listener.
     */
    @Override
    public void onClick(View view) {
        // Passes the adapter's own picks list, so later taps change the list the receiver holds;
        // the fragment does not dismiss itself.
        eventManager.fire(new EventOnPicturePick(ID, adapter.getPicks()));
    }
}
