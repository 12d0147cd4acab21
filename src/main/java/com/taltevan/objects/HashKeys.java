package com.taltevan.objects;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.SearchFilter;
import com.taltevan.processPM.GroupInfoProcess;

/**
 * Base of the objects the service keeps (friends, groups, channels, categories, ...), and the key
 * scheme that names them: "type/id", e.g. "0/23" for friend 23, "1/7" for group 7.
 * Types: 0 friend, 1 group, 4 web app, 8 channel, 99 self, 100 sp, 105 category.
 * One name per key operation: makeKey builds a key, parse splits one into {type, id}, getType and
 * getId read one part. A part that is missing or not a number reads as -1.
 * An object tells the UI about itself in a GroupInfoProcess (sub-command 3): build() makes a
 * one-entry packet, fillProcess() writes it at a position of a larger one.
 */
public class HashKeys
{
	private static final char SEP = '/';

	protected CoService service;
	protected int kind;
	protected int objectId;
	protected String name = "";
	protected String sortKey = "";
	private boolean active = true;

	public HashKeys(CoService service, int kind, int objectId)
	{
		this.service = service;
		this.kind = kind;
		this.objectId = objectId;
	}

	public static String makeKey(int type, int id)
	{
		return String.valueOf(type) + SEP + id;
	}

	/** A key whose id is text, such as a phone number. */
	public static String makeKey(int type, String id)
	{
		return String.valueOf(type) + SEP + id;
	}

	public static int[] parse(String key)
	{
		return parse(key, new int[2]);
	}

	/** Fills out[0] with the type and out[1] with the id, and returns out. */
	public static int[] parse(String key, int[] out)
	{
		out[0] = -1;
		out[1] = -1;
		if (key == null)
		{
			return out;
		}
		int sep = key.indexOf(SEP);
		out[0] = toInt(sep < 0 ? key : key.substring(0, sep));
		if (sep >= 0)
		{
			out[1] = toInt(key.substring(sep + 1));
		}
		return out;
	}

	public static int getType(String key)
	{
		return parse(key)[0];
	}

	public static int getId(String key)
	{
		return parse(key)[1];
	}

	/** True for a type that a key can carry (read from the wire, where it may be anything). */
	public static boolean isValidType(int type)
	{
		return type >= 0;
	}

	private static int toInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public int getType()
	{
		return kind;
	}

	public int getId()
	{
		return objectId;
	}

	public void setId(int id)
	{
		this.objectId = id;
	}

	public String getKey()
	{
		return makeKey(kind, objectId);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name == null ? "" : name;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** An invalid object is not shown; by default one without a name. */
	protected boolean isInvalid()
	{
		return TextUtils.isEmpty(getName());
	}

	/** Brings derived fields up to date before the object is written out. */
	protected void prepare(boolean create)
	{
		sortKey = getName();
	}

	/** Writes this object's fields at position; subclasses add theirs after these. */
	protected void writeTo(GroupInfoProcess info, int position, boolean create)
	{
		info.setEntryText(position, getKey());
		info.setThirdText(position, getName());
	}

	/** Writes this object at position of a multi-entry packet. */
	public void fillProcess(GroupInfoProcess info, int position)
	{
		fillProcess(info, position, false);
	}

	/** As fillProcess, with the details a newly made object carries when create is set. */
	public void fillProcess(GroupInfoProcess info, int position, boolean create)
	{
		prepare(create);
		writeTo(info, position, create);
	}

	protected GroupInfoProcess toPacket(boolean create, boolean flag)
	{
		GroupInfoProcess info = GroupInfoProcess.create(3);
		info.setOption(1);
		writeTo(info, 0, create);
		info.setFlag(flag);
		return info;
	}

	/** A one-entry info packet for the UI; create marks a newly made object. */
	public GroupInfoProcess build(boolean create)
	{
		prepare(create);
		return toPacket(create, false);
	}

	/** True when the object's name or key contains title (category -1 matches any type). */
	public boolean matches(int category, String title)
	{
		if (category != -1 && category != kind)
		{
			return false;
		}
		String text = title.toLowerCase();
		return getName().toLowerCase().contains(text) || getKey().equals(title);
	}

	/** Whether a search with this filter includes objects of this class. */
	public boolean acceptsFilter(SearchFilter filter)
	{
		return false;
	}
}
