/*
 * Holds a vertical list of at most 16 integer item ids, shows a window of visibleCount of them and
 * tracks one selected index. It draws nothing and runs no action itself. It reports selection
 * (8208), painting (8209–8212) and left, right and activate (8213–8215) back through handleEvent
 * for subclasses to override. An optional listener, found by listenerName, hears the scroll state
 * via 8224–8226. Event 8192 resets the window and selection.
 */
import javax.microedition.lcdui.Graphics;

public class SelectableList extends Widget
{
	private int firstVisible;
	private int visibleCount;
	private int scrollLimit;
	private int itemCount;

	private int itemWidth;
	private int itemHeight;
	private int selectedHeight;
	private int gap;

	private int[] items;
	private int selectedIndex;

	private String listenerName;
	private ListListener listener;

	/**
	 * addItem silently drops any item past this count.
	 */
	private static final int MAX_ITEMS = 16;

	public final void addItem(int id)
	{
		if (itemCount >= MAX_ITEMS)
		{
			return;
		}

		if (items == null)
		{
			items = new int[MAX_ITEMS];
		}

		items[itemCount] = id;
		itemCount += 1;
	}
	/**
	 * Keeps the array and only resets the count; selectIndex(0) does nothing if index 0 was
	 * already selected.
	 */
	public final void clearItems()
	{
		itemCount = 0;
		selectIndex(0);
	}

	public final void setBounds(int pwidth, int pitemHeight, int pselectedHeight)
	{
		itemWidth = pwidth;
		itemHeight = pitemHeight;
		selectedHeight = pselectedHeight;
	}
	public final void setGap(int pgap)
	{
		gap = pgap;
	}
	/**
	 * The height is (n-1)*(gap+itemHeight) + selectedHeight; rows are dropped until it fits. Six
	 * items with gap 5 and heights 16 need 5*21+16 = 121, so a clip of 100 shows 5 rows.
	 */
	public final void scrollToFit(int clipHeight)
	{
		visibleCount = itemCount;

		int heightUsed = (visibleCount - 1) * (gap + itemHeight) + (selectedHeight);

		while (heightUsed > (clipHeight))
		{
			heightUsed -= (gap + itemHeight);
			visibleCount--;
		}

		setSize(itemWidth, heightUsed);
	}
	/**
	 * Moves the window by the least amount that keeps the selection visible, tells the listener
	 * the new first index, then reports the selected id with 8208.
	 */
	public final void selectIndex(int index)
	{
		if (index == selectedIndex) return;
		selectedIndex = index;

		if (selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
			if (listener!=null)
				listener.handleEvent(8226, firstVisible, null);
		}
		if (selectedIndex >= firstVisible + visibleCount) {
			firstVisible = selectedIndex - visibleCount + 1;
			if (listener!=null)
				listener.handleEvent(8226, firstVisible, null);
		}

		handleEvent(8208, items[selectedIndex], null);

		requestRepaint();
	}

	public boolean handleEvent(int type, int key, Object arg)
	{
		switch (type)
		{
		case 2048:
			{
				switch (key)
				{
				case 1:
				case 32:
				case 2048:
					{
						handleEvent(8215, items[selectedIndex], null);
						return true;
					}
				case 2:
				case 256:
					{
						// Up on the first item wraps to the last item, and down on the last wraps
						// to the first.
						if (selectedIndex > 0) selectIndex(selectedIndex-1);
						else selectIndex(itemCount-1);

						return true;
					}
				case 4:
				case 16384:
					{
						if (selectedIndex < itemCount-1) selectIndex(selectedIndex+1);
						else selectIndex(0);

						return true;
					}
				case 8:
					{
						handleEvent(8213, items[selectedIndex], null);
						return true;
					}
				case 16:
					{
						handleEvent(8214, items[selectedIndex], null);
						return true;
					}
				default:
					{
						return false;
					}
				}
			}
		case 8192:
			{
				if (listenerName != null)
				{
					listener = MidletBridge.getHandler(listenerName);
				}
				setZOrder(18751);
				firstVisible = 0;
				if (visibleCount == 0) // if non zero, it is assumed renderheight equals getHeight()
				{
					scrollToFit(getHeight());
				}
				// The number of items hidden below a window scrolled to the top.
				scrollLimit = itemCount - visibleCount;
				// The -1 makes sure the selectIndex(0) below is not skipped by its early return.
				selectedIndex = -1;
				selectIndex(0);
				if (listener != null) {
					listener.handleEvent(8225, visibleCount, null);
					listener.handleEvent(8224, scrollLimit, null);
					listener.handleEvent(8226, firstVisible, null);
				}
				break;
			}
		case 8196:
			{
				Graphics g = (Graphics)arg;
				int offset = 0;
				for (int i = 0; i < visibleCount; i++)
				{
					if (i >= itemCount) return true;

					int index  = firstVisible + i;
					int itemId = items[index];
					// Each row is drawn with the graphics shifted down by the heights already used
					// and shifted back afterward, so subclasses paint at the same local
					// coordinates for every row.
					g.translate(0, offset);
					int step;
					if (index == selectedIndex)
					{
						handleEvent(8212, itemId, g);
						handleEvent(8210, itemId, g);
						step = selectedHeight + gap;
					}
					else
					{
						handleEvent(8211, itemId, g);
						handleEvent(8209, itemId, g);
						step = itemHeight + gap;
					}
					g.translate(0, -offset);
					offset += step;
				}
				return true;
			}
		}

		return false;
	}

	public final int getItemWidth()
	{
		return itemWidth;
	}

	public final int getItemHeight(int menuId)
	{
		// Matches by id, so it returns selectedHeight for the selected item's id.
		if (menuId == items[selectedIndex]) return selectedHeight;
		return itemHeight;
	}
}
