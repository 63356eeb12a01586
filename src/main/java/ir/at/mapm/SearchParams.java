/*
 * Holder for nine search strings, set once by the constructor; the fields are package-visible and
 * not final, so callers can still change them afterwards.
 */
package ir.at.mapm;

/**
 * The parts of one address search, as typed on the search forms. placeName and speciality come
 * from the advanced search.
 */
final class SearchParams {
	String country, province, city, area, boulevard, street, alley, placeName, speciality;

	/**
	 * All nine parameters are Strings, so two arguments given in swapped order still compile and
	 * land in the wrong fields.
	 */
	SearchParams(String country, String province, String city, String area, String boulevard,
			String street, String alley, String placeName, String speciality) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.area = area;
		this.boulevard = boulevard;
		this.street = street;
		this.alley = alley;
		this.placeName = placeName;
		this.speciality = speciality;
	}
}
