/*
 * Flattens a map of groups into one RecyclerView position space: each group takes one header
 * position, plus its child count while expanded. isExpanded settles a group's state from a
 * per-position override, then showAll, then the group's own initial flag, and getItemCount, locate
 * and flatPosition all walk the groups from the first through that rule. Because of this, any
 * change of state must be followed by a full notify. onBindViewHolder locates the position, wires
 * header taps to toggle and passes children to onBindChildViewHolder, which subclasses must call
 * so that child taps reach the listener.
 */
package com.taltevan.adapter.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.misc.IndexedMap;

import java.util.HashMap;

/**
 * RecyclerView adapter over a map of groups (ChildPosition): each group is a header row followed,
 * while it is expanded, by its children. Subclasses create and bind the two kinds of rows; taps on
 * children go to the item listener with the child object, taps on headers toggle the group.
 */
public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    public interface ItemClickListener {
        void onItemClick(View view, int groupPosition, int childPosition, Object item);

        default boolean onItemLongClick(View view, int groupPosition, int childPosition, Object item) {
            return false;
        }
    }

    public interface GroupClickListener {
        void onGroupClick(View view, int groupPosition, boolean expanded);
    }

    private final IndexedMap<Integer, ? extends ChildPosition> groups;
    /**
     * Keyed by group position, not by map key, so an override applies to whichever group sits at
     * that position. Only groups that were tapped get an entry.
     */
    private final HashMap<Integer, Boolean> expanded = new HashMap<>();
    private ItemClickListener itemListener = null;
    private GroupClickListener groupListener = null;
    private ExpandableItemBinder.Listener binderListener = null;
    private boolean showAll = false;
    private boolean refreshing = false;

    public BaseExpandableAdapter(@NonNull IndexedMap<Integer, ? extends ChildPosition> groups) {
        this.groups = groups;
    }

    public abstract View createChildView(ViewGroup parent, int viewType);

    public abstract BaseViewHolder createChildViewHolder(View childView, int viewType);

    public abstract ExpandableGroupHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(@NonNull ExpandableGroupHolder holder, int groupPosition,
                                               @NonNull ChildPosition group);

    /** Wires the row's taps to the item listener; subclasses call this first, then bind. */
    public void onBindChildViewHolder(@NonNull final BaseViewHolder holder, final int groupPosition,
                                      final int childPosition, @NonNull final Object child) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, groupPosition, childPosition, child);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return itemListener != null && itemListener.onItemLongClick(v, groupPosition, childPosition, child);
            }
        });
        if (binderListener != null) {
            binderListener.onChildBound(holder, groupPosition, childPosition, child);
        }
    }

    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    public void setGroupListener(GroupClickListener listener) {
        groupListener = listener;
    }

    public void setBinderListener(ExpandableItemBinder.Listener listener) {
        binderListener = listener;
    }

    /** Show every group expanded, or go back to each group's initial state. */
    public void setShowAll(boolean all) {
        showAll = all;
        // Overrides are cleared so that showAll, or each group's initial flag, decides again for
        // every group; otherwise earlier taps would still win.
        expanded.clear();
        notifyDataSetChanged();
    }

    public void setRefreshing(boolean flag) {
        refreshing = flag;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Rebinds one child row: the group by its key (or position) and the child by position. */
    public void updateItem(int groupId, int childPosition) {
        // The id is first tried as a map key; if it is not a key but lies in 0 to size - 1, it is
        // used as a group position. Example: keys {10, 20}, updateItem(1, 0) finds no key 1 and so
        // uses group 1, the one keyed 20.
        int group = groups.indexOfKey(Integer.valueOf(groupId));
        if (group < 0 && groupId >= 0 && groupId < groups.size()) {
            group = groupId;
        }
        // flatPosition gives -1 for a child past the visible count, which includes every child of
        // a collapsed group, and the whole list is then redrawn instead. A negative childPosition
        // rebinds the group's header.
        int flat = group < 0 ? -1 : flatPosition(group, childPosition);
        if (flat >= 0) {
            notifyItemChanged(flat);
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isExpanded(int groupPosition) {
        Boolean state = expanded.get(Integer.valueOf(groupPosition));
        if (state != null) {
            return state;
        }
        // Without an override, showAll expands every group; otherwise the group's own flag
        // decides.
        return showAll || groups.valueAt(groupPosition).isInitiallyExpanded();
    }

    private int visibleChildren(int groupPosition) {
        return isExpanded(groupPosition) ? groups.valueAt(groupPosition).getChildSize() : 0;
    }

    /** Flat adapter position of a child (or of the header with child -1); -1 when hidden. */
    private int flatPosition(int groupPosition, int childPosition) {
        // Example: group A expanded with 3 children, B collapsed, C after them. flatPosition(2,
        // -1) adds 1 + 3 for A and 1 + 0 for B, giving 5 for C's header, so C's child 0 sits at 6
        // when C is expanded.
        int pos = 0;
        for (int g = 0; g < groupPosition; g++) {
            pos += 1 + visibleChildren(g);
        }
        if (childPosition < 0) {
            return pos;
        }
        return childPosition < visibleChildren(groupPosition) ? pos + 1 + childPosition : -1;
    }

    /** {group, child} for a flat position; child is -1 for a header row. */
    private int[] locate(int position) {
        // Example with the groups above: position 5 drops to 4 at A, then past A's 3 children to
        // 1; B's header takes 1 and its 0 children take none; at C the count is 0, so the result
        // is {2, -1}, C's header.
        int pos = position;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            int count = visibleChildren(g);
            if (pos < count) {
                return new int[]{g, pos};
            }
            pos -= count;
        }
        // Positions at or past getItemCount reach here; getItemViewType then reports a header and
        // onBindViewHolder binds nothing.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // The walk over all groups is repeated on every call, as it is in locate for each bind and
        // each view type.
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + visibleChildren(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return createGroupViewHolder(parent, viewType);
        }
        // A child row gets its view from createChildView first, and the subclass then wraps it in
        // a holder.
        return createChildViewHolder(createChildView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final int group = at[0];
        if (group < 0) {
            return;
        }
        ChildPosition data = groups.valueAt(group);
        if (at[1] < 0) {
            // The cast relies on createGroupViewHolder being used only for TYPE_GROUP. The click
            // listener is set again on every bind so a recycled header toggles the group it shows
            // now.
            final ExpandableGroupHolder groupHolder = (ExpandableGroupHolder) holder;
            groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(groupHolder, v, group);
                }
            });
            onBindGroupViewHolder(groupHolder, group, data);
        } else {
            Object child = data.getChildByPosition(at[1]);
            onBindChildViewHolder((BaseViewHolder) holder, group, at[1], child);
        }
    }

    private void toggle(ExpandableGroupHolder holder, View v, int group) {
        // A holder that is not expandable or is fixed keeps its state and stores no override, but
        // the group listener still hears the tap, with the current state.
        boolean state = isExpanded(group);
        if (holder.isExpandable() && !holder.isFixed()) {
            state = !state;
            expanded.put(Integer.valueOf(group), state);
            holder.onExpandChanged(state);
            // Every position after this group shifts by its child count, so the whole list must be
            // redrawn, not just this row.
            notifyDataSetChanged();
        }
        if (groupListener != null) {
            groupListener.onGroupClick(v, group, state);
        }
    }
}
