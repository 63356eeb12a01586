package ir.at.mapm;

/**
 * The parts of one address search, as typed on the search forms. extra1 and extra2 hold the place
 * name and speciality of the advanced search.
 */
final class SearchParams {
	String country, province, city, area, boulevard, street, alley, extra1, extra2;

	SearchParams(String country, String province, String city, String area, String boulevard,
			String street, String alley, String extra1, String extra2) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.area = area;
		this.boulevard = boulevard;
		this.street = street;
		this.alley = alley;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}
}
