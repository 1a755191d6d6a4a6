/*
 * A mutable bean with one getter and setter per column; nothing is checked or derived, so every
 * value the row holds is exactly what the code filling it passed in.
 */
package com.dorrerio.nv.dto;

/**
 * A row of rumuseractiontable: one user action (or long task, eventType -10) on a page, its
 * element, position, size, values and time (timestamp in milliseconds), with the event type's
 * name.
 */
public class NVUserActionDTO {

	/**
	 * Kept as text; NVUtils reads the session start time and the HPD instance out of the sid's
	 * decimal digits with BigDecimal.
	 */
	private String sid;
	private int pageId;
	private int pageInstance;
	/**
	 * A long, since millisecond time values run past what an int holds.
	 */
	private long timestamp;
	private int duration;
	private int eventType;
	/**
	 * Independent of eventType: setting eventType never updates the name, so whoever fills the row
	 * must set both for them to match.
	 */
	private String eventName;
	private String id;
	private int idType;
	private String elementName;
	private String elementType;
	private String elementSubType;
	/**
	 * xpos, ypos, height and width are plain ints with no unit or range enforced here.
	 */
	private int xpos;
	private int ypos;
	private int height;
	private int width;
	private String value;
	private String preValue;
	/**
	 * Held as a short, so only 16 bits of flags fit; passing a wider int to the setter needs an
	 * explicit cast, which drops the high bits.
	 */
	private short clickFlags;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPageInstance() {
		return pageInstance;
	}

	public void setPageInstance(int pageInstance) {
		this.pageInstance = pageInstance;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public String getElementSubType() {
		return elementSubType;
	}

	public void setElementSubType(String elementSubType) {
		this.elementSubType = elementSubType;
	}

	public int getXpos() {
		return xpos;
	}

	public void setXpos(int xpos) {
		this.xpos = xpos;
	}

	public int getYpos() {
		return ypos;
	}

	public void setYpos(int ypos) {
		this.ypos = ypos;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPreValue() {
		return preValue;
	}

	public void setPreValue(String preValue) {
		this.preValue = preValue;
	}

	public short getClickFlags() {
		return clickFlags;
	}

	public void setClickFlags(short clickFlags) {
		this.clickFlags = clickFlags;
	}
}
