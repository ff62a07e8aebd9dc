/*
 * Holds the fields of one parsed entry as plain mutable properties: mostly strings, string arrays
 * for multi-valued fields, nullable coordinates and a stored distance. A few derived accessors sit
 * on top of these fields. getCode and getType take the first array element, and hasLocation and
 * isAround need both coordinates. getDistanceFormatted formats the stored distance through
 * LocationHelper. Being Serializable, the item travels as an Intent extra between screens, and
 * clone gives a shallow copy.
 */
package com.wellatix.android.guide.tlc;

import com.wellatix.android.guide.helper.LocationHelper;

import java.io.Serializable;

/**
 * One entry of a TLC file. Equality is object identity: items are mutated while they serve as
 * map keys.
 */
public class TravelItem implements Serializable, Cloneable {

	/**
	 * Declared explicitly so the serialized form does not depend on a default UID computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String cat;
	private String headline;
	private String description;
	private String content;
	private String[] contents;
	private String price;
	private String businessHours;
	private String contactData;
	private String slideshow;
	private String author;
	private String contentAuthor;
	private String image;
	private String icon;
	private String phone;
	private String email;
	private String website;
	private String bookingWebsite;
	private String hall;
	private String eventdate;
	private String vmarketlink;
	private String videolink;
	private String file;
	private String filename;
	private String screentype;
	/**
	 * Only the first element counts as the item's code for getCode, which the notice store and
	 * toString rely on.
	 */
	private String[] codes;
	private String[] contentcodes;
	private String[] types;
	private String[] telblock;
	/**
	 * Boxed Doubles so a missing coordinate is null rather than 0.0, which is a real position;
	 * hasLocation depends on this.
	 */
	private Double latitude;
	private Double longitude;
	private String fromForPinn;
	/**
	 * Starts at 0 and changes only through setDistanceInMetre; nothing in this class computes it
	 * from the coordinates.
	 */
	private int distanceInMetre;

	/**
	 * Creates an item whose icon is preset; an icon line in the file overrides it.
	 */
	public static TravelItem create(String pDefaultIcon) {
		// Every other field starts null, and the distance starts at 0.
		TravelItem aTravelItem = new TravelItem();
		aTravelItem.setIcon(pDefaultIcon);
		return aTravelItem;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String pCat) {
		this.cat = pCat;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String pHeadline) {
		this.headline = pHeadline;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String pContent) {
		this.content = pContent;
	}

	public String[] getContents() {
		// The array itself is returned, so changes made through it show on this item and on any
		// clone sharing it.
		return contents;
	}

	public void setContents(String[] pContents) {
		this.contents = pContents;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String pPrice) {
		this.price = pPrice;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String pBusinessHours) {
		this.businessHours = pBusinessHours;
	}

	public String getContactData() {
		return contactData;
	}

	public void setContactData(String pContactData) {
		this.contactData = pContactData;
	}

	public String getSlideshow() {
		return slideshow;
	}

	public void setSlideshow(String pSlideshow) {
		this.slideshow = pSlideshow;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String pAuthor) {
		this.author = pAuthor;
	}

	public String getContentAuthor() {
		return contentAuthor;
	}

	public void setContentAuthor(String pContentAuthor) {
		this.contentAuthor = pContentAuthor;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String pImage) {
		this.image = pImage;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String pIcon) {
		this.icon = pIcon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String pPhone) {
		this.phone = pPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String pEmail) {
		this.email = pEmail;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String pWebsite) {
		this.website = pWebsite;
	}

	public String getBookingWebsite() {
		return bookingWebsite;
	}

	public void setBookingWebsite(String pBookingWebsite) {
		this.bookingWebsite = pBookingWebsite;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String pHall) {
		this.hall = pHall;
	}

	public String getEventdate() {
		return eventdate;
	}

	public void setEventdate(String pEventdate) {
		this.eventdate = pEventdate;
	}

	public String getVmarketlink() {
		return vmarketlink;
	}

	public void setVmarketlink(String pVmarketlink) {
		this.vmarketlink = pVmarketlink;
	}

	public String getVideolink() {
		return videolink;
	}

	public void setVideolink(String pVideolink) {
		this.videolink = pVideolink;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String pFile) {
		this.file = pFile;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String pFilename) {
		this.filename = pFilename;
	}

	public String getScreentype() {
		return screentype;
	}

	public void setScreentype(String pScreentype) {
		this.screentype = pScreentype;
	}

	public String[] getCodes() {
		return codes;
	}

	public void setCodes(String[] pCodes) {
		this.codes = pCodes;
	}

	public String[] getContentcodes() {
		return contentcodes;
	}

	public void setContentcodes(String[] pContentcodes) {
		this.contentcodes = pContentcodes;
	}

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] pTypes) {
		this.types = pTypes;
	}

	public String[] getTelblock() {
		return telblock;
	}

	public void setTelblock(String[] pTelblock) {
		this.telblock = pTelblock;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double pLatitude) {
		this.latitude = pLatitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double pLongitude) {
		this.longitude = pLongitude;
	}

	public String getFromForPinn() {
		return fromForPinn;
	}

	public void setFromForPinn(String pFromForPinn) {
		this.fromForPinn = pFromForPinn;
	}

	public int getDistanceInMetre() {
		return distanceInMetre;
	}

	public void setDistanceInMetre(int pDistanceInMetre) {
		this.distanceInMetre = pDistanceInMetre;
	}

	/**
	 * The first of the item's codes, or null when it has none.
	 */
	public String getCode() {
		// Example: codes {"a", "b"} gives "a"; null or an empty array gives null.
		return (codes != null && codes.length > 0) ? codes[0] : null;
	}

	/**
	 * The first of the item's types, or null when it has none.
	 */
	public String getType() {
		return (types != null && types.length > 0) ? types[0] : null;
	}

	public void setType(String pType) {
		// Replaces the whole types array with a single-element one, so any further types are
		// dropped; null clears them all and getType then returns null.
		this.types = pType == null ? null : new String[] { pType };
	}

	public boolean hasLocation() {
		// An item with only one coordinate set counts as having no location.
		return latitude != null && longitude != null;
	}

	/**
	 * Only items with location data are shown in the near-me list and map.
	 */
	public boolean isAround() {
		return hasLocation();
	}

	public String getDistanceFormatted() {
		// Formats whatever was stored, so an item whose distance was never set is shown as 0
		// metres.
		return LocationHelper.formatMeters(distanceInMetre);
	}

	/**
	 * Shallow copy; arrays are shared until replaced on the copy.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields one by one; because the class implements Cloneable,
			// the catch branch is not reached in normal use.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// Shows only the first code, through getCode.
		return "TravelItem [code=" + getCode() + ", headline=" + headline + ", cat=" + cat + "]";
	}
}
