/*
 * Builds the vertical dictation surface of an Android keyboard. It has a status line, a model
 * label that can open a row of model pills, a level meter, a scrollable row of snippet pills and a
 * bottom control row. The control row holds the record and backspace keys, plus either one
 * keyboard key or a scrollable set of layout keys. The host passes the full state to render each
 * time. Each update helper compares the new list with a cached one and rebuilds its child views
 * only when the list has changed. User actions go out through the public callback fields, each
 * after a haptic tap, and push and resetMeter feed the meter between renders.
 */
package org.peldetor.transcriber

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

/** The keyboard's dictation surface: status line, model switcher, level
 *  meter, custom key row and the record / backspace controls. */
internal class DictationView(
    context: Context,
    private val palette: KeyboardPalette,
    private val keyboardHeight: KeyboardHeight
) : LinearLayout(context) {
    /**
     * Every callback defaults to a no-op, so taps that arrive before the host assigns a handler do
     * nothing.
     */
    var onRecord: () -> Unit = {}
    var onKeyboard: () -> Unit = {}
    var onKeyboardLayout: (KeyboardLayoutTarget) -> Unit = {}
    var onBackspace: () -> Unit = {}
    var onCustomKey: (String) -> Unit = {}
    var onModel: (String) -> Unit = {}

    private val status = TextView(context)
    private val modelLabel = TextView(context)
    private val meter = LevelMeter(context)
    private val record = RoundKey(context, palette, prominent = true)
    private val keyboard = RoundKey(context, palette, prominent = false)
    private val backspace = RoundKey(context, palette, prominent = false)
    private val layoutScroller = HorizontalScrollView(context)
    private val layoutKeys = LinearLayout(context)
    private val customScroller = HorizontalScrollView(context)
    private val customRow = LinearLayout(context)
    private val modelScroller = HorizontalScrollView(context)
    private val modelKeys = LinearLayout(context)
    private val controlRow = FrameLayout(context)
    /**
     * Holds the last model list passed to updateModels, so an equal list skips the rebuild;
     * toggleModels also checks its size.
     */
    private var choices: List<ModelManager.ModelChoice> = emptyList()
    private var modelsOpen = false
    /**
     * Starts as null rather than empty, so the first updateCustomKeys call never matches, even
     * with an empty list, and always takes the rebuild path.
     */
    private var snippets: List<String>? = null
    /**
     * Starts as null, so the updateKeyboardKeys(emptyList()) call in init does not match and
     * builds the default control row.
     */
    private var targetKeys: List<String>? = null
    /**
     * Makes the saved scroll offset apply only the first time the snippet row is filled, not on
     * every later rebuild.
     */
    private var customScrollRestored = false
    private val alertColor = color(R.color.ime_alert)
    private val quietColor = color(R.color.ime_on_surface_variant)
    /**
     * Kept apart from the live padding so the inset listener can always set base plus inset;
     * adding to the current padding would grow it each time insets are applied again.
     */
    private val basePadding = dp(keyboardHeight.bottomPaddingDp)

    init {
        orientation = VERTICAL
        setBackgroundColor(color(R.color.ime_background))
        val horizontal = dp(20)
        val vertical = dp(keyboardHeight.topPaddingDp)
        setPadding(horizontal, vertical, horizontal, basePadding)
        applyBottomInset()

        status.textSize = 13.5f
        status.gravity = Gravity.CENTER
        status.setTextColor(quietColor)
        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        modelLabel.textSize = 11f
        modelLabel.gravity = Gravity.CENTER
        modelLabel.setTextColor(quietColor)
        modelLabel.alpha = 0.75f
        // Starts not clickable; render makes it clickable only when there are at least two models
        // to switch between.
        modelLabel.isClickable = false
        modelLabel.setOnClickListener {
            keyTap(it)
            toggleModels()
        }
        addView(
            modelLabel,
            LayoutParams(LayoutParams.MATCH_PARENT, dp(32)).apply { topMargin = dp(2) }
        )
        modelKeys.orientation = HORIZONTAL
        modelKeys.gravity = Gravity.CENTER
        modelScroller.isHorizontalScrollBarEnabled = false
        modelScroller.isFillViewport = true
        modelScroller.overScrollMode = OVER_SCROLL_NEVER
        // The model row stays hidden until toggleModels opens it.
        modelScroller.isVisible = false
        modelScroller.addView(modelKeys, FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))
        addView(
            modelScroller,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(8)
            }
        )
        meter.setColor(color(R.color.ime_primary))
        addView(
            meter,
            LayoutParams(LayoutParams.MATCH_PARENT, dp(keyboardHeight.meterDp)).apply {
                topMargin = dp(keyboardHeight.rowGapDp)
            }
        )
        keyboard.setGlyph(RoundKey.Glyph.Keyboard)
        keyboard.contentDescription = context.getString(R.string.ime_keyboard)
        keyboard.setOnClickListener { keyTap(it); onKeyboard() }
        backspace.setGlyph(RoundKey.Glyph.Backspace)
        backspace.contentDescription = context.getString(R.string.ime_backspace)
        backspace.setOnClickListener { keyTap(it); onBackspace() }
        // Repeated backspace calls onBackspace without keyTap, so only the first press gives
        // haptic feedback.
        backspace.setOnRepeat { onBackspace() }
        record.setGlyph(RoundKey.Glyph.Mic)
        record.setOnClickListener { keyTap(it); onRecord() }
        layoutKeys.orientation = HORIZONTAL
        layoutKeys.gravity = Gravity.CENTER
        layoutScroller.isHorizontalScrollBarEnabled = false
        layoutScroller.isFillViewport = true
        layoutScroller.overScrollMode = OVER_SCROLL_NEVER
        layoutScroller.addView(layoutKeys, FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))
        customRow.orientation = HORIZONTAL
        customRow.gravity = Gravity.CENTER_VERTICAL
        customScroller.isHorizontalScrollBarEnabled = false
        // Unlike the other two scrollers, this one does not stretch its row to the viewport, so
        // the row is only as wide as its pills.
        customScroller.isFillViewport = false
        customScroller.overScrollMode = OVER_SCROLL_NEVER
        customScroller.isVisible = false
        customScroller.addView(customRow, FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))
        // Remember how far the custom row was scrolled.
        customScroller.setOnScrollChangeListener { _, x, _, _, _ ->
            KeyboardLayouts.saveCustomScroll(context, x)
        }
        addView(
            customScroller,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(12)
            }
        )
        addView(
            controlRow,
            LayoutParams(LayoutParams.MATCH_PARENT, dp(64)).apply {
                topMargin = dp(keyboardHeight.rowGapDp)
            }
        )
        // Fires on every layout of the row, for example after a width change, so the layout-key
        // scroller is resized to match.
        controlRow.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            sizeLanguageScroller()
        }
        // Places the keyboard, record and backspace keys before any render call arrives.
        updateKeyboardKeys(emptyList())
    }

    fun render(
        message: String,
        alert: Boolean,
        listening: Boolean,
        enabled: Boolean,
        modelName: String?,
        models: List<ModelManager.ModelChoice>,
        keyboardTargets: List<KeyboardLayoutTarget>,
        customKeys: List<String>
    ) {
        status.text = message
        status.setTextColor(if (alert) alertColor else quietColor)
        val canSwitch = models.size > 1
        // For example, with name "Base" and two models the label reads "Base  ▾" at full alpha and
        // is tappable. With one model it reads "Base", dimmed and not tappable. A null or empty
        // name leaves the text blank, and the next line then hides the label.
        modelLabel.text = when {
            modelName.isNullOrEmpty() -> ""
            canSwitch -> "$modelName  ▾"
            else -> modelName
        }
        modelLabel.isVisible = modelLabel.text.isNotEmpty()
        modelLabel.isClickable = canSwitch
        modelLabel.alpha = if (canSwitch) 1f else 0.75f
        modelLabel.contentDescription =
            if (canSwitch) context.getString(R.string.switch_model_title) else null
        updateModels(models)

        record.setGlyph(if (listening) RoundKey.Glyph.Stop else RoundKey.Glyph.Mic)
        record.contentDescription =
            context.getString(if (listening) R.string.action_stop else R.string.ime_speak)
        record.isEnabled = enabled
        // A disabled record key stays in place but is dimmed to 0.45.
        record.alpha = if (enabled) 1f else 0.45f

        // Dimmed to 0.4 while not listening.
        meter.alpha = if (listening) 1f else 0.4f
        updateKeyboardKeys(keyboardTargets)
        updateCustomKeys(customKeys)
    }

    private fun updateModels(models: List<ModelManager.ModelChoice>) {
        // Compared with == against the cached list; if they are equal, the existing pills and the
        // open or closed state stay as they are.
        if (models == choices) return
        choices = models
        modelKeys.removeAllViews()
        // With zero or one model the row is cleared and closed. toggleModels ignores taps in that
        // case, so it cannot reopen empty.
        if (models.size <= 1) {
            closeModels()
            return
        }
        models.forEach { choice ->
            modelKeys.addView(
                modelPill(choice),
                LayoutParams(LayoutParams.WRAP_CONTENT, dp(36)).apply { rightMargin = dp(8) }
            )
        }
    }

    private fun modelPill(choice: ModelManager.ModelChoice): TextView =
        TextView(context).apply {
            // The current model gets a check mark and the primary fill; the others get a surface
            // fill with an outline.
            text = if (choice.current) "✓ ${choice.name}" else choice.name
            textSize = 14f
            setTextColor(color(
                if (choice.current) R.color.ime_on_primary else R.color.ime_on_surface_variant
            ))
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            maxWidth = dp(220)
            isClickable = true
            isFocusable = false
            setPadding(dp(14), dp(6), dp(14), dp(6))
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dp(18).toFloat()
                setColor(
                    color(if (choice.current) R.color.ime_primary else R.color.ime_surface)
                )
                if (!choice.current) setStroke(dp(1), color(R.color.ime_outline))
            }
            contentDescription = choice.name
            setOnClickListener {
                keyTap(it)
                // The row is closed before onModel runs, so the chooser is gone whatever the host
                // does next.
                closeModels()
                onModel(choice.key)
            }
        }

    private fun toggleModels() {
        // With one model or none there is nothing to pick, so the tap is ignored.
        if (choices.size <= 1) return
        modelsOpen = !modelsOpen
        modelScroller.isVisible = modelsOpen
        // Always open at the start of the list.
        if (modelsOpen) modelScroller.scrollTo(0, 0)
    }

    private fun closeModels() {
        modelsOpen = false
        modelScroller.isVisible = false
    }

    private fun updateCustomKeys(keys: List<String>) {
        // With an unchanged list, the pills are left alone and only the visibility is corrected to
        // match whether the list is empty.
        if (keys == snippets) {
            if (!customScroller.isVisible && keys.isNotEmpty()) {
                customScroller.isVisible = true
            } else if (keys.isEmpty() && customScroller.visibility != View.GONE) {
                customScroller.isVisible = false
            }
            return
        }
        // Otherwise the cache is replaced and every pill is rebuilt from the new list.
        snippets = keys
        customRow.removeAllViews()
        if (keys.isEmpty()) {
            customScroller.isVisible = false
            return
        }
        customScroller.isVisible = true
        keys.forEach { snippet ->
            customRow.addView(
                pill(snippet),
                LayoutParams(LayoutParams.WRAP_CONTENT, dp(40)).apply { rightMargin = dp(8) }
            )
        }
        // The offset is posted so it is applied after the new pills have been laid out. An offset
        // of zero or less is skipped, since the row already starts at the left.
        if (!customScrollRestored) {
            customScrollRestored = true
            val saved = KeyboardLayouts.customScroll(context)
            if (saved > 0) {
                customScroller.post { customScroller.scrollTo(saved, 0) }
            }
        }
    }

    private fun pill(snippet: String): TextView {
        // If the snippet has a string resource, the pill shows that text; otherwise it shows the
        // snippet itself. A tap always reports the raw snippet, not the label.
        val label = KeyboardLayouts.labelRes(snippet)
            ?.let { context.getString(it) }
            ?: snippet
        return TextView(context).apply {
            text = label
            textSize = 15f
            setTextColor(color(R.color.ime_on_surface_variant))
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            maxWidth = dp(180)
            isClickable = true
            isFocusable = false
            setPadding(dp(16), dp(8), dp(16), dp(8))
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dp(20).toFloat()
                setColor(color(R.color.ime_surface))
                setStroke(dp(1), color(R.color.ime_outline))
            }
            contentDescription = label
            setOnClickListener {
                keyTap(it)
                onCustomKey(snippet)
            }
        }
    }

    private fun updateKeyboardKeys(targets: List<KeyboardLayoutTarget>) {
        // Only the keys are compared, so targets that keep their keys but change labels do not
        // rebuild the row.
        val keys = targets.map(KeyboardLayoutTarget::key)
        if (keys == targetKeys) return
        targetKeys = keys
        val presets = targets.isNotEmpty()
        // record and backspace are the same view instances each time. A view cannot be added to a
        // second parent, so the row has to be emptied before they are added again.
        controlRow.removeAllViews()
        layoutKeys.removeAllViews()
        // A rebuilt set of layout keys always starts unscrolled.
        layoutScroller.scrollTo(0, 0)
        if (presets) {
            layoutScroller.isVisible = true
            // Anchor the keys to the end edge.
            layoutKeys.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            targets.forEach { target ->
                layoutKeys.addView(RoundKey(context, palette, prominent = false).apply {
                    setLabel(target.shortLabel)
                    contentDescription = "${target.label} · ${target.imeLabel}"
                    setOnClickListener { keyTap(it); onKeyboardLayout(target) }
                }, LayoutParams(dp(58), dp(46)))
            }
            // The width starts at 0, which keeps the scroller from covering the center key until
            // sizeLanguageScroller sets the real width.
            controlRow.addView(
                layoutScroller,
                FrameLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.START or Gravity.CENTER_VERTICAL
                )
            )
            // The scroller's width is set once the row has been measured.
            controlRow.post(::sizeLanguageScroller)
        } else {
            layoutScroller.isVisible = false
            controlRow.addView(
                keyboard,
                FrameLayout.LayoutParams(dp(46), dp(46), Gravity.START or Gravity.CENTER_VERTICAL)
            )
        }
        // record and backspace are added on both paths: record in the center, backspace at the end
        // edge.
        controlRow.addView(record, FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER))
        controlRow.addView(
            backspace,
            FrameLayout.LayoutParams(dp(46), dp(46), Gravity.END or Gravity.CENTER_VERTICAL)
        )
    }

    /** Gives the language keys a fixed slice of [controlRow] so they scroll
     *  instead of covering the record and backspace keys. */
    private fun sizeLanguageScroller() {
        // Skipped while no layout keys are shown or before the row has a measured width.
        if (!layoutScroller.isVisible || controlRow.width <= 0) return
        val lp = layoutScroller.layoutParams as? FrameLayout.LayoutParams ?: return
        // Just short of half the row.
        val half = controlRow.width / 2 - dp(48)
        // The width is written only when it is positive and has changed. Setting layoutParams
        // triggers another layout, which calls this method again, and this check stops that loop.
        if (half > 0 && lp.width != half) {
            lp.width = half
            layoutScroller.layoutParams = lp
        }
    }

    /**
     * Forwards one audio level to the meter.
     */
    fun push(level: Float) = meter.push(level)

    fun resetMeter() = meter.reset()

    /** The key row sits near the bottom; add the navigation-bar inset once it
     *  is known so it clears the navigation bar. */
    private fun applyBottomInset() {
        // Each time insets arrive, the bottom padding is recomputed as base plus the
        // navigation-bar height; the other three sides stay as they are.
        setOnApplyWindowInsetsListener { view, insets ->
            val nav =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                else
                    @Suppress("DEPRECATION") insets.systemWindowInsetBottom
            view.setPadding(
                view.paddingLeft, view.paddingTop, view.paddingRight,
                basePadding + nav
            )
            // The insets are returned unchanged.
            insets
        }
    }

    /** Haptic feedback for a key press. */
    private fun keyTap(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    /**
     * All colours go through the palette, so each lookup follows its choice of resources.
     */
    private fun color(id: Int): Int = palette.color(context, id)

    /**
     * Truncates toward zero, so 46 dp at density 2.625 becomes 120 px, not 121.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
