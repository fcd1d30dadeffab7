/*
 * Renders the dock-tab settings list, where each row can be dragged by its handle to a new slot,
 * moved one step by accessibility action, or toggled visible. One nullable drag state and a
 * settling flag are shared by each handle's pointer handler, the auto-scroll effect and every
 * row's layout. The handler creates and updates the drag state, the effect adds scrolled distance
 * to it, and rows read it to place themselves. On release, a coroutine animates the lifted row
 * into its target slot, reports a new order only if the slot changed, then clears both values.
 */
package org.peldetor.transcriber

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch

/**
 * Drag-to-reorder list of dock tabs. Pressing a row's handle lifts that row under
 * the finger while its neighbors animate into their new positions. While the row
 * is held near the top or bottom edge, the list scrolls itself and keeps computing
 * swaps. The moved tab is committed once, after a brief settling animation.
 */
@Composable
fun DockTabReorderList(
    tabs: DockTabs,
    onChange: (DockTabs) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val density = LocalDensity.current
    // Row height is the larger of 52dp and the 20sp text size plus 20dp, so it grows with font
    // scale; at font scale 2, 20sp is 40dp, giving 60dp, while at scale 1 the result stays 52dp.
    val rowHeight = maxOf(
        52.dp,
        with(density) { 20.sp.toDp() } + 20.dp,
    )
    // Pixel pitch used to convert between drag offsets and slot indices, which relies on every row
    // having exactly this height.
    val rowPx = with(density) { rowHeight.toPx() }
    // Height of the bands at the top and bottom of the viewport where holding the row starts
    // auto-scroll.
    val edgePx = with(density) { 42.dp.toPx() }
    val scroll = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val performTap = tapFeedback()
    // These wrappers let the pointer and accessibility lambdas read the current tabs and callback
    // instead of the values captured when they were created.
    val latestTabs by rememberUpdatedState(tabs)
    val latestOnChange by rememberUpdatedState(onChange)
    // Stays 0 until the first layout, and auto-scroll is suppressed until it exceeds two edge
    // bands.
    var viewportPx by remember { mutableIntStateOf(0) }
    var drag by remember { mutableStateOf<DockTabDrag?>(null) }
    // True from release until the settle coroutine ends; while set, new presses are ignored and
    // auto-scroll stops.
    var settling by remember { mutableStateOf(false) }
    val draggedTab = drag?.tab

    // Restarts whenever the dragged tab changes or settling flips, and does nothing while
    // settling; the loop exits once drag becomes null.
    LaunchedEffect(draggedTab, settling) {
        if (settling) return@LaunchedEffect
        while (true) {
            val current = drag ?: break
            // Waiting for a frame limits scrolling to one step per frame.
            withFrameNanos {}
            // Center of the dragged row, relative to the visible viewport.
            val center = (current.from + 0.5f) * rowPx + current.offset - scroll.value
            // Negative in the top band and positive in the bottom band, growing linearly with
            // depth into the band; with edgePx 84 and center 42 it is (42 - 84) / 84 = -0.5, and
            // past the edge it exceeds 1 in magnitude, so it is clamped below.
            val strength = when {
                center < edgePx && scroll.canScrollBackward ->
                    (center - edgePx) / edgePx
                center > viewportPx - edgePx && scroll.canScrollForward ->
                    (center - viewportPx + edgePx) / edgePx
                else -> 0f
            }
            // Requiring more than two band heights keeps the top and bottom bands from
            // overlapping.
            if (strength != 0f && viewportPx > edgePx * 2) {
                // Each frame asks for 11% of a row times the clamped strength; with rowPx 104 and
                // strength -0.5 that is about -5.7px, and scrollBy returns the distance actually
                // consumed, which is smaller at the scroll limits.
                val consumed = scroll.scrollBy(rowPx * 0.11f * strength.coerceIn(-1f, 1f))
                // scrollBy suspends, so release may have happened meanwhile; feeding the consumed
                // distance into the offset keeps the row at the same screen position while content
                // moves beneath it.
                if (drag?.tab == current.tab && !settling) {
                    drag = drag?.shifted(
                        gestureDelta = consumed,
                        rowPx = rowPx,
                        lastIndex = latestTabs.order.lastIndex,
                    )
                }
            }
        }
    }

    Text(
        stringResource(R.string.dock_tab_drag_hint),
        style = MaterialTheme.typography.bodySmall,
        color = colors.onSurfaceVariant,
        modifier = Modifier.padding(bottom = 8.dp),
    )

    // onSizeChanged sits before verticalScroll so it reports the visible viewport height rather
    // than the full content height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { viewportPx = it.height }
            .verticalScroll(scroll),
    ) {
        tabs.order.forEachIndexed { index, tab ->
            key(tab, tabs.order) {
                val current = drag
                val active = current?.tab == tab
                // The dragged row, and every row when no drag exists, gets 0; other rows take the
                // shift the drag state gives for their index, animated over 160ms.
                val rawShift = current?.takeIf { !active }?.neighborShift(index, rowPx) ?: 0f
                val neighborShift by animateFloatAsState(
                    targetValue = rawShift,
                    animationSpec = tween(160),
                    label = "tab placement",
                )
                val label = stringResource(tab.labelRes)
                val handle = stringResource(R.string.dock_tab_reorder, label)
                val up = stringResource(R.string.dock_tab_move_up, label)
                val down = stringResource(R.string.dock_tab_move_down, label)
                val visible = tab in tabs.visible
                // Required tabs cannot be hidden, so their toggle and switch are disabled.
                val canHide = tab !in DockTabs.required
                val container = if (active) colors.primaryContainer else colors.surfaceContainer
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(rowHeight)
                        .zIndex(if (active) 1f else 0f)
                        .graphicsLayer {
                            // The dragged row follows its offset with no animation, while
                            // neighbors use the animated shift; the zIndex and shadow keep it
                            // drawn above the rows it overlaps.
                            translationY = if (active) current?.offset ?: 0f else neighborShift
                            scaleX = if (active) 0.985f else 1f
                        }
                        .padding(vertical = 2.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = container,
                    shadowElevation = if (active) 5.dp else 0.dp,
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val content = if (active) colors.onPrimaryContainer else colors.onSurfaceVariant
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .testTag("peldetor/dock/handle/" + tab.name)
                                .semantics(mergeDescendants = false) {
                                    contentDescription = handle
                                    customActions = buildList {
                                        // Up is offered only when the row is not first and down
                                        // only when it is not last, judged by this composition's
                                        // order; the actions move the tab in the latest tabs.
                                        if (index > 0) {
                                            add(
                                                CustomAccessibilityAction(up) {
                                                    latestOnChange(latestTabs.move(tab, -1))
                                                    true
                                                },
                                            )
                                        }
                                        if (index < tabs.order.lastIndex) {
                                            add(
                                                CustomAccessibilityAction(down) {
                                                    latestOnChange(latestTabs.move(tab, 1))
                                                    true
                                                },
                                            )
                                        }
                                    }
                                }
                                .pointerInput(tab, rowPx) {
                                    awaitEachGesture {
                                        // Claiming the press on the Initial pass and consuming it
                                        // lets the handle take the pointer before the enclosing
                                        // scroll container handles it, so dragging a handle moves
                                        // the row instead of scrolling the list.
                                        val down = awaitFirstDown(
                                            pass = PointerEventPass.Initial,
                                        )
                                        // Only one drag at a time; presses during a drag or
                                        // settling are left unconsumed and ignored.
                                        if (drag != null || settling) return@awaitEachGesture
                                        val from = latestTabs.order.indexOf(tab)
                                        // A tab missing from the latest order cannot be dragged.
                                        if (from < 0) return@awaitEachGesture
                                        down.consume()
                                        drag = DockTabDrag(tab, from)
                                        try {
                                            while (true) {
                                                val event = awaitPointerEvent(PointerEventPass.Initial)
                                                // Only the pointer that started the gesture is
                                                // tracked; if it disappears from the event the loop
                                                // ends and the finally clears drag.
                                                val change = event.changes.firstOrNull { it.id == down.id }
                                                    ?: break
                                                // Reads the movement even if another handler already
                                                // consumed it.
                                                val delta = change.positionChangeIgnoreConsumed().y
                                                change.consume()
                                                drag = drag?.shifted(
                                                    gestureDelta = delta,
                                                    rowPx = rowPx,
                                                    lastIndex = latestTabs.order.lastIndex,
                                                )
                                                // The last delta has already been applied, and
                                                // settling is set before the launch so the outer
                                                // finally leaves drag in place for the animation.
                                                if (!change.pressed) {
                                                    val released = drag ?: break
                                                    settling = true
                                                    coroutineScope.launch {
                                                        try {
                                                            val settleOffset = Animatable(released.offset)
                                                            // Animates from the current offset to the exact
                                                            // pixel offset of the target slot; from slot 2 to
                                                            // target 4 with rowPx 100 it ends at 200, and each
                                                            // frame republishes the released state so neighbors
                                                            // keep their shifts.
                                                            settleOffset.animateTo(
                                                                targetValue = (released.target - released.from) *
                                                                    rowPx,
                                                                animationSpec = tween(135),
                                                            ) {
                                                                drag = released.copy(offset = value)
                                                            }
                                                            // Dropping back on the starting slot commits
                                                            // nothing.
                                                            if (released.target != released.from) {
                                                                latestOnChange(
                                                                    latestTabs.moveTo(tab, released.target),
                                                                )
                                                            }
                                                        } finally {
                                                            // Runs even if the coroutine is cancelled, so drag
                                                            // and settling are always reset.
                                                            drag = null
                                                            settling = false
                                                        }
                                                    }
                                                    break
                                                }
                                            }
                                        } finally {
                                            // A gesture that ends without a release, such as a
                                            // lost pointer, clears drag here; once settling has
                                            // started, the coroutine owns the clearing.
                                            if (!settling) drag = null
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // Grip of two columns by three rows of dots, colored to match the
                            // row's active state.
                            Canvas(Modifier.size(18.dp)) {
                                val radius = 1.55.dp.toPx()
                                listOf(0.33f, 0.67f).forEach { x ->
                                    listOf(0.18f, 0.50f, 0.82f).forEach { y ->
                                        drawCircle(
                                            color = content,
                                            radius = radius,
                                            center = Offset(size.width * x, size.height * y),
                                        )
                                    }
                                }
                            }
                        }
                        // The label area is the single toggle target and is disabled during any
                        // drag as well as for required tabs.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .height(rowHeight)
                                .padding(end = 10.dp)
                                .toggleable(
                                    value = visible,
                                    enabled = canHide && current == null,
                                    role = Role.Switch,
                                    onValueChange = {
                                        performTap()
                                        latestOnChange(latestTabs.setVisible(tab, it))
                                    },
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = label,
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            // With onCheckedChange null the switch only shows state, and toggling
                            // goes through the enclosing row.
                            TactileSwitch(
                                checked = visible,
                                onCheckedChange = null,
                                enabled = canHide,
                            )
                        }
                    }
                }
            }
        }
    }
}
