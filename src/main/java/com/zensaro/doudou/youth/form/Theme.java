package com.zensaro.doudou.youth.form;

import org.json.JSONObject;

/**
 * fight is never null after construction. When the key is absent or holds no object, an empty
 * Fight with dataflag false takes its place.
 */
public class Theme extends Base {
	private int id;
	private int type;
	private Photo photo;
	private Fight fight;

	public Theme(JSONObject theme) {
		this.id = getKeyValue4Int(getKeyValue4String(theme, "id"));
		this.type = getKeyValue4Int(getKeyValue4String(theme, "type"));
		if(theme.has("photo")){
			this.photo = new Photo(getKeyValue4JSONObject(getKeyValue4String(theme, "photo")));
			if(photo!=null)
				photo.getSmallURL();
		}
		// A missing, null, empty or unparsable value gives the empty Fight, as Base reads it.
		JSONObject fight = getKeyValue4JSONObject(getKeyValue4String(theme, "fight"));
		if (fight != null)
			this.fight = new Fight(fight);
		else
			this.fight = new Fight();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public Fight getFight() {
		return fight;
	}

	public void setFight(Fight fight) {
		this.fight = fight;
	}

	
}
