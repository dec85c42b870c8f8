/*
 * Binds a list of materials to rows of the creation screen. Type 2 items become image rows, all
 * other types become text rows, and type 3 text rows also get a listen button. Each bind sizes the
 * thumbnail from the screen width, loads preview images and wires clicks to MaterialActionListener
 * with the bound position. Text rows also get an edit watcher that writes typed text back into the
 * material. Play state comes from playingPosition and playingItem, which the caller sets, and is
 * checked against the player service at bind time.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextCounter;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

public class VideoCreateAdapter extends RecyclerView.Adapter {
    /**
     * Row whose listen button may show loading or progress; -1 means no row.
     */
    private int playingPosition = -1;
    /**
     * Item given to the player for playingPosition; compared by reference with the service's
     * current item.
     */
    private PlayableItem playingItem;
    /**
     * Text row drawn with the empty-input background; reset to -1 once that row gets non-empty
     * text.
     */
    private int focusedPosition = -1;
    private Context context;
    private MaterialActionListener listener;
    private List<Material> materials;
    /**
     * Selects getLocalInputMax instead of getInputMax as the text limit, and the local branch of
     * image loading.
     */
    private boolean localMode;
    private LayoutInflater inflater;

    @Override
	public int getItemViewType(int position) {
		// The material's type is the view type, so createItemHolder and bindHolder must use the
		// same type codes.
		Material material = materials.get(position);
		return material.type;
	}

	public VideoCreateAdapter(Context ctx, List<Material> materials, MaterialActionListener l, boolean localMode) {
		context = ctx;
		this.materials = materials;
		this.listener = l;
		this.localMode = localMode;
		this.inflater = LayoutInflater.from(ctx);
    }
    
    public void setMaterials(List<Material> materials) {
        // Only a different list instance triggers a refresh; changes made to the current list in
        // place need their own notify call.
        if (materials != this.materials) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }
    
    public void setPlayingPosition(int position) {
        // Neither this setter nor setPlayingItem notifies the adapter, so buttons change only when
        // rows are bound again.
        playingPosition = position;
    }
    
    public void setPlayingItem(PlayableItem item) {
        playingItem = item;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
        return holder;
    }
    
    public VideoCreateHolder createItemHolder(ViewGroup parent, int viewType) {
        VideoCreateHolder holder = null;
        // Type 2 gets the image layout; every other value, including 3, gets the text layout.
        if (viewType == 2) {
            holder = new VideoCreateImgHolder(inflater.inflate(R.layout.videocreate_image_item, parent, false));
        } else {
            holder = new VideoCreateTextHolder(inflater.inflate(R.layout.videocreate_text_item, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoCreateHolder subclasses.
        bindHolder((VideoCreateHolder) holder, position);
    }

    public void bindHolder(final VideoCreateHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth(context);
		// A third of the screen goes to the thumbnail and two thirds to the edit area; integer
		// division on a 1080 px screen gives 360 and 720.
		int imageAreaWidth = screenWidth / 3;
        int textAreaWidth = screenWidth * 2 / 3;
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.srcImage.getLayoutParams();
		// The thumbnail leaves 10 dp on each side and keeps a 5:3 ratio; if dp2px(10) is 30, width
		// is 360 - 60 = 300 and height 300*3/5 = 180.
		lp.width = imageAreaWidth - DensityUtils.dp2px(10, context) * 2;
		lp.height = lp.width * 3 / 5;

        final Material material = materials.get(position);

        // For a null material only the thumbnail size above is applied, and nothing else in the
        // row is rebound.
        if (material != null) {
			int type = getItemViewType(position);
			// Passes the tapped thumbnail view along with the material, for either row type.
			holder.srcImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMaterialImageClick(material, holder.srcImage);
					}
				}
			});

            if (type == 2) {
				VideoCreateImgHolder imgHolder = (VideoCreateImgHolder) holder;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgHolder.addImgLayout.getLayoutParams();
                // The image box is the edit area minus 42 dp, with height 112.7/198 of its width;
                // with 720 px and dp2px(42) of 126, width is 594 and height (int)(594*112.7/198) =
                // 338.
                params.width = textAreaWidth - DensityUtils.dp2px(42, context);
				params.height = (int) ((params.width * 112.7) / 198f);
				bindImgHolder(imgHolder, (ImageMaterial) material, position);
            } else {
				bindTextHolder((VideoCreateTextHolder) holder, (TextMaterial) material, position);
			}

            // Rows are numbered from 1.
            holder.index.setText(String.valueOf(position + 1));
        }
    }

    private void bindImgHolder(final VideoCreateImgHolder holder, final ImageMaterial material, final int position) {
        // When edit_ref is empty, no image is loaded and the view keeps whatever it showed before.
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            if (localMode) {
                FrescoCacheUtil.loadImage(holder.srcImage, material.edit_ref);
            } else {
                FrescoCacheUtil.loadImage((DraweeView) holder.srcImage, material.edit_ref);
            }
        }

        // A non-empty mDesImgPath means an image has been picked: the picked image replaces the
        // add prompt, and the edit, replace and delete buttons become active.
        if (StringUtils.isNotEmpty(material.mDesImgPath)) {
            holder.addLayout.setVisibility(View.GONE);
            holder.cameraImgLayout.setVisibility(View.VISIBLE);
            String imgPath = material.mDesImgPath;
            FrescoCacheUtil.loadImage(holder.cameraImg, imgPath);
            // Listeners of the other state are cleared because holders are reused across rows;
            // otherwise a recycled row would fire actions for a material it no longer shows.
            holder.addLayout.setOnClickListener(null);
            holder.cameraImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditImage(material, position);
                    }
                }
            });
            
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditImage(material, position);
                    }
                }
            });
            // Replacing uses onAddImage, the same callback as the empty add prompt.
            holder.replaceButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddImage(material, position);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteImage(material, position);
                    }
                }
            });
        } else {
            // With no picked image, only the add prompt responds, and the four listeners of the
            // picked state are removed for the same reuse reason.
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.cameraImgLayout.setVisibility(View.GONE);
            holder.addLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddImage(material, position);
                    }
                }
            });
            holder.cameraImg.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            holder.replaceButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    private void bindTextHolder(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            if (localMode) {
                FrescoCacheUtil.loadImage(holder.srcImage, material.edit_ref);
            } else {
                FrescoCacheUtil.loadImage((DraweeView) holder.srcImage, material.edit_ref);
            }
        }
        bindEditText(holder, material, position);
        // Only type 3 text rows get the listen button; other rows hide it with INVISIBLE, so the
        // layout keeps its space.
        if (material.type == 3) {
            holder.listenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextClick(material, position);
                    }
                }
            });

            // Runs on every bind so a reused button does not keep another row's playing or loading
            // look.
            updatePlayButton(holder.listenButton, position);
            holder.listenButton.setVisibility(View.VISIBLE);
        } else {
            holder.listenButton.setVisibility(View.INVISIBLE);
        }
        
        // The focused row gets the empty-input background; every other row is reset to the normal
        // one because its holder may have shown focus before.
        if (position == focusedPosition) {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_empty_bg);
        } else {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
        }
    }

    private void bindEditText(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        String destinate = material.mDesReplaceable;
        // The filter caps input at getInputLimit; its own counting is turned off because the
        // watcher below writes the counter label.
        LengthInputFilter inputFilter = new LengthInputFilter(holder.editText, context, 2,
                getInputLimit(material));
        inputFilter.setCountEnabled(false);
        InputFilter[] filters = new InputFilter[] { inputFilter };
        holder.editText.setFilters(filters);

        // 删除上一次设置的文本内容监听器
        Object tag = holder.editText.getTag();
        // Each EditText keeps its current watcher in its tag; removing it first stops the setText
        // calls below from writing into the material the holder was last bound to.
        if (tag != null && tag instanceof TextWatcher) {
            TextWatcher watcher = (TextWatcher) tag;
            holder.editText.removeTextChangedListener(watcher);
        }

        // The text is filled in before the new watcher is added, so loading the stored text
        // neither calls setDestinate nor updates the counter.
        holder.editText.setHint(material.getShowText());
        holder.editText.setText("");
        holder.editText.setText(destinate);
        // 设置文本内容监听器
        TextWatcher editWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                // 监听输入文本数量
                String destinate = s.toString();
                int wordNum = TextCounter.count(destinate);
                // The label shows the count against the limit; 12 counted with a limit of 50 gives
                // "12/50".
                String useText = String.format("%1$s/%2$s", wordNum, getInputLimit(material));
                holder.textNumber.setText(useText);
                // 存储编辑框内的文字
                material.setDestinate(destinate);
                
                // Empty text leaves the background and focus as they are; non-empty text drops the
                // highlight and, on the focused row, resets focusedPosition so later binds draw
                // the row normally.
                if (StringUtils.isNotEmpty(destinate)) {
                    holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
                    if(position == focusedPosition) {
                        focusedPosition = -1;
                    }
                }
            }
        };
        // Kept in the tag so the next bind of this holder can remove it.
        holder.editText.setTag(editWatcher);
        holder.editText.addTextChangedListener(editWatcher);

        // 设置字数

        int wordNum = 0;
        // The initial counter is computed here because no watcher was attached when the text was
        // set; null text counts as 0, giving "0/limit".
        if (destinate != null) {
            wordNum = TextCounter.count(destinate);
        }
        String useText = String.format("%1$s/%2$s", wordNum, getInputLimit(material));
        holder.textNumber.setText(useText);
    }

    // 显示音频播放按钮
    private void updatePlayButton(PlayButton view, int position) {
        if (view == null) {
            return;
        }
        
        view.setPauseBgImg(R.drawable.list_play_pause);
        
        boolean isPlaying = false;
        boolean isLoading = false;
        
        // A row is active only if it is playingPosition, playingItem is set, and the service's
        // current item is the same object as playingItem.
        if (position == playingPosition && playingItem != null) {
            PlayerService service = PlayerServiceHelper.getPlayerService();
            if (service != null) {
                PlayableItem currentItem = service.getCurrentItem();
                MusicPlayer.PlayState state = service.getState();
                
                if (playingItem == currentItem) {
                    // OPENING and PREPARE show loading and PLAYING shows progress; any other
                    // state, or any failed check above, falls back to the start icon.
                    if (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE) {
                        isLoading = true;
                    } else if (state == MusicPlayer.PlayState.PLAYING) {
                        isPlaying = true;
                    }
                }
            }
        }
        
        if (isPlaying) {
            // Looks up the service again for the duration; reached only when the lookup above
            // returned a service.
            view.showProgress(PlayerServiceHelper.getPlayerService().getDuration());
        } else if (isLoading) {
            view.showLoading();
        } else {
            view.setPlayStatusIcon(R.drawable.list_play_start);
        }
    }
    
    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return materials != null ? materials.size() : 0;
    }

    /**
     * Views shared by both row layouts: the thumbnail and the row number.
     */
    public static class VideoCreateHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView srcImage;
        public TextView index;

        public VideoCreateHolder(View itemView) {
            super(itemView);
            srcImage = (SimpleDraweeView) itemView.findViewById(R.id.src_img);
            index = (TextView) itemView.findViewById(R.id.index);
        }
    }

    public static class VideoCreateTextHolder extends VideoCreateHolder {
        public View editLayout;
        public EditText editText;
        public TextView textNumber;
        public PlayButton listenButton;

        public VideoCreateTextHolder(View itemView) {
            super(itemView);
            editLayout = itemView.findViewById(R.id.edit_layout);
            editText = (EditText) itemView.findViewById(R.id.edit_text);
            textNumber = (TextView) itemView.findViewById(R.id.text_number);
            listenButton = (PlayButton) itemView.findViewById(R.id.listen);
        }
    }

    public static class VideoCreateImgHolder extends VideoCreateHolder {
        public View addImgLayout;
        public View addLayout;
        public View cameraImgLayout;
        public SimpleDraweeView cameraImg;
        public View editButton;
        public View replaceButton;
        public View deleteButton;

        public VideoCreateImgHolder(View itemView) {
            super(itemView);
            addImgLayout = itemView.findViewById(R.id.add_img_layout);
            addLayout = itemView.findViewById(R.id.add_layout);
            cameraImgLayout = itemView.findViewById(R.id.cameraimg_layout);
            cameraImg = (SimpleDraweeView) itemView.findViewById(R.id.cameraimg);
            editButton = itemView.findViewById(R.id.edit);
            replaceButton = itemView.findViewById(R.id.replace);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Callbacks for row actions; every position passed is the adapter position at the time the row
     * was bound.
     */
    public static interface MaterialActionListener {
        public void onMaterialImageClick(Material material, SimpleDraweeView view);
        
        public void onTextClick(TextMaterial material, int position);
        
        public void onAddImage(ImageMaterial material, int position);
        
        public void onEditImage(ImageMaterial material, int position);
        
        public void onDeleteImage(ImageMaterial material, int position);
    }
    
    /**
     * Local mode uses the material's local maximum; otherwise the regular maximum applies.
     */
    private int getInputLimit(TextMaterial material) {
        if (localMode) {
            return material.getLocalInputMax();
        } else {
            return material.getInputMax();
        }
    }
}
