/*
 * Abstract base for information entries that Jackson builds from JSON. The concrete class is
 * chosen by the value_type property, and the entry adds a title, that type string and a list
 * position to AbstractModel.
 */
package com.taldavel.android.events.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Jackson reads value_type before anything else to pick the class: html, url, video and pdf all
 * give InformationBasic, and About::Page gives InformationAbout. visible = true keeps the string,
 * so it also fills valueType. Any other value makes Jackson fail the read unless the mapper is set
 * to allow unknown type ids.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, visible = true, property = "value_type")
@JsonSubTypes({
      @Type(name = "html", value = InformationBasic.class),
      @Type(name = "url", value = InformationBasic.class),
      @Type(name = "video", value = InformationBasic.class),
      @Type(name = "pdf", value = InformationBasic.class),
      @Type(name = "About::Page", value = InformationAbout.class)
})
public abstract class Information extends AbstractModel {


	private String title;
	@JsonProperty("value_type")
	private String valueType;
	// Has no setter, so code outside this class only reads it; it stays 0 when nothing sets it.
	private int position;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public int getPosition() {
		return position;
	}

	

}
