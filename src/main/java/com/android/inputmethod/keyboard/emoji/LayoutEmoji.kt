/*
 * Shows emoji strings in a grid, filled either from one EmojiProvider group or from a list of
 * search results passed to the second constructor. The column count is set once after layout by a
 * global layout listener that each loader registers and that removes itself when it runs. Group
 * mode with -1 also subscribes to the provider, so onDataChanged refreshes the grid. Search mode
 * uses a second adapter that shows a single placeholder row, tinted from the theme, when the list
 * is empty. Taps pass the emoji to the listener given through setListener.
 */
package com.android.inputmethod.keyboard.emoji

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrelio.keyboard.R
import com.zenrelio.keyboard.themes.KeyboardThemeResources
import com.zenrelio.keyboard.viewbinding.ItemEmoticonStringBinding
import com.zenrelio.keyboard.viewbinding.ItemNoDataBinding
import kotlin.math.max

class LayoutEmoji : RecyclerView, ViewTreeObserver.OnGlobalLayoutListener,
    EmojiProvider.ProviderListener {
    /**
     * Only the search constructor sets this. When it is null, the placeholder keeps the colors
     * from its layout.
     */
    private var theme: KeyboardThemeResources? = null
    /**
     * Both adapters read this list at bind and click time. loadGroup and showSearchResults replace
     * it as a whole.
     */
    private var emojis: List<String> = emptyList()
    private var emojiListener: EmojiAdapter.OnEmojiListener? = null

    /**
     * The inflation constructor leaves the list empty and sets no adapter until loadGroup is
     * called.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, searchedTags: List<String>, theme: KeyboardThemeResources?) : super(context) {
        this.theme = theme
        showSearchResults(searchedTags)
    }

    fun loadGroup(groupType: Int) {
        // Only group -1 subscribes to provider changes. Other groups show a snapshot taken at load
        // time.
        if (groupType == -1) {
            EmojiProvider.getInstance(context).addListener(this)
        }
        // A null group from the provider becomes an empty list, so the grid has zero items.
        emojis = EmojiProvider.getInstance(context).getGroupEmojis(groupType) ?: emptyList()
        // The column count needs measuredWidth, which is only known after layout, so it is
        // computed in onGlobalLayout.
        viewTreeObserver.addOnGlobalLayoutListener(this)
        adapter = getEmoticonAdapter()
    }

    private fun showSearchResults(searchedTags: List<String>?) {
        emojis = searchedTags ?: emptyList()
        viewTreeObserver.addOnGlobalLayoutListener(this)
        adapter = getSearchedEmoticonAdapter()
    }

    fun setListener(emoticonListener: EmojiAdapter.OnEmojiListener) {
        this.emojiListener = emoticonListener
    }

    override fun onGlobalLayout() {
        // The listener is removed first so the grid is rebuilt once for each registration.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Each cell takes the emoji size plus three spacings. With a width of 1080, a size of 90
        // and a spacing of 10, that is 1080 / 120 = 9 columns. A width narrower than one cell
        // still gives 1 column.
        val numberOfEmoticonColumns =
            max(
                1.0f,
                measuredWidth /
                        (resources.getDimension(R.dimen.item_emoji_size) + resources.getDimensionPixelSize(
                            R.dimen.emoji_spacing
                        ) * 3)
            ).toInt()
        layoutManager = GridLayoutManager(context, numberOfEmoticonColumns)
        setHasFixedSize(true)
    }

    override fun onDataChanged() {
        // Before an adapter is set, a provider change does nothing.
        adapter?.let {
            it.notifyDataSetChanged()
            invalidate()
            requestLayout()
        }
    }

    private fun getEmoticonAdapter(): Adapter<EmoticonViewHolder> {
        return object : Adapter<EmoticonViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmoticonViewHolder {
                val binding = ItemEmoticonStringBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return EmoticonViewHolder(binding)
            }

            override fun onBindViewHolder(holder: EmoticonViewHolder, i: Int) {
                val textView = holder.binding.text
                textView.text = emojis[i]
                holder.itemView.setOnClickListener { view: View? ->
                    val aPos = holder.adapterPosition
                    if (aPos != NO_POSITION) {
                        emojiListener?.onEmojiSelected(emojis[aPos])
                    } else {
                        Log.w("LayoutEmoji.kt", "onBindViewHolder: emoticon can not be found")
                    }
                }
            }

            override fun getItemCount(): Int {
                return emojis.size
            }
        }
    }

    private fun getSearchedEmoticonAdapter(): Adapter<ViewHolder> {
        return object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val vh: ViewHolder
                // Type -10 comes from getItemViewType only when the list is empty.
                if (viewType != -10) {
                    val binding = ItemEmoticonStringBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    vh = EmoticonViewHolder(binding)
                } else {
                    val binding = ItemNoDataBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    vh = NoDataViewHolder(binding)
                }
                return vh
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                if (holder is EmoticonViewHolder) {
                    val textView = holder.binding.text
                    textView.text = emojis[position]
                    holder.itemView.setOnClickListener { view: View? ->
                        val aPos = holder.adapterPosition
                        if (aPos != NO_POSITION) {
                            emojiListener?.onEmojiSelected(emojis[aPos])
                        } else {
                            Log.d("LayoutEmoji.kt", "onBindViewHolder: emoticon can not be found")
                        }
                    }
                } else if (holder is NoDataViewHolder) {
                    // Both the text and the icon tint come from the theme's space style.
                    theme?.let {
                        holder.binding.noResults.setTextColor(it.spaceStyle.textColor)
                        val iconSadFace = holder.binding.iconSadFace
                        // SRC_ATOP recolors only the opaque pixels of the icon with the theme's
                        // icon color.
                        iconSadFace.drawable.colorFilter = PorterDuffColorFilter(
                            it.spaceStyle.iconColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }

            // -10 marks the "no results" view shown for an empty search
            override fun getItemViewType(position: Int): Int {
                return if (emojis.isEmpty()) -10 else super.getItemViewType(position)
            }

            override fun getItemCount(): Int {
                // An empty list still reports one item, which is the placeholder at position 0.
                // That item is bound as NoDataViewHolder, so emojis is never indexed.
                return if (emojis.isEmpty()) 1 else emojis.size
            }
        }
    }

    class EmoticonViewHolder(val binding: ItemEmoticonStringBinding) : ViewHolder(binding.root)
    class NoDataViewHolder(val binding: ItemNoDataBinding) : ViewHolder(binding.root)

    companion object
}
