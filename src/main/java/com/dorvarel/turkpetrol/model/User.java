/*
 * Maps a user record to and from JSON with Jackson: each annotated field takes the capitalised
 * name given in @JsonProperty, and the three @JsonIgnore fields stay out of the JSON entirely.
 */
package com.dorvarel.turkpetrol.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class User {
	
	@JsonProperty("NationalId")
	public String nationalId;	
	
	@JsonProperty("NationalIdType")
	public String NationalIdType;
	
	@JsonProperty("NationalityId")
	public String nationalityId;
	
	@JsonProperty("FirstName")
	public String firstName;
	
	@JsonProperty("LastName")
	public String lastName;
	
	@JsonProperty("PhoneNumber")
	public String phoneNumber;
	
	@JsonProperty("Email")
	public String email;
	
	@JsonProperty("BirthDate")
	public long birthDate;
	
	@JsonProperty("Gender")
	public int gender;
	
	@JsonProperty("TimeZone")
	public String timeZone;
	
	/**
	 * The JSON key Password holds this int array, not the String password field below.
	 */
	@JsonProperty("Password")
	public int[] passwordHashed;
	
	@JsonProperty("Dfp")
	public String fingerPrint;
	
	@JsonIgnore
	public String homeAddress;
	
	@JsonIgnore
	public String businessAddress;
	
	@JsonIgnore
	public String password;
	
}
