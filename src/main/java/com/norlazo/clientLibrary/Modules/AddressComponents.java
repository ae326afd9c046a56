/*
 * Turns a place result JSON into flat address fields. The constructor reads the top-level name and
 * types, then walks each entry of the address_components array, lowercases its type tags and
 * copies that component's long or short name into the matching field through the setters. Once all
 * components are read, updateCityName picks one city value from the filled fields by a fixed
 * precedence. Getters turn null into an empty string so callers can test isEmpty without a null
 * check, and updateCityName relies on that. Setters may be called later, but cityName only changes
 * when updateCityName runs again.
 */
package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressComponents extends BaseObject {

    /**
     * All string fields start empty rather than null, so an object built from JSON without
     * address_components still answers every getter with an empty string.
     */
    private String streetNumber = "";
    private String streetName = "";
    /**
     * Not read from JSON: it is set by updateCityName from the most specific non-empty
     * locality-like field, or directly through setCityName.
     */
    private String cityName = "";
    private String countryCode = "";
    private String postalCode = "";
    private String stateCode = "";
    private String name = "";
    /**
     * Holds only the top-level types that match an AddressComponentType constant; setTypes drops
     * other type strings.
     */
    private ArrayList<AddressComponentType> typesArrayList = new ArrayList<>();
    private String sublocality = "";
    private String locality = "";
    private String neighborhood = "";
    private String sublocalityLevel1 = "";
    private String sublocalityLevel2 = "";
    private String sublocalityLevel3 = "";
    private String sublocalityLevel4 = "";
    private String sublocalityLevel5 = "";
    private String administrativeAreaLevel3 = "";
    private String administrativeAreaLevel4 = "";
    private String administrativeAreaLevel5 = "";
    private String postalTown = "";

    /**
     * Each component may carry several types, and every matched type writes that same component's
     * name. A component tagged locality and political therefore fills locality only, because
     * political has no case. When two components share a type, the later one in the array
     * overwrites the earlier.
     */
    public AddressComponents(JSONObject jsonObject) {
        JSONArray address_components = jsonObject.optJSONArray("address_components");
        // Without the array nothing else is read either: name and types keep their defaults, and
        // cityName stays empty because updateCityName is never reached.
        if (address_components == null) {
            // There are no address components so we return //
            return;
        }

        setName(jsonObject.optString("name", ""));
        setTypes(jsonObject.optJSONArray("types"));

        for (int ii = 0; ii < address_components.length(); ii++) {
            JSONArray addressComponent_json_array = address_components.optJSONObject(ii).optJSONArray("types");
            ArrayList<String> type_list = new ArrayList<>();
            for (int jj = 0; jj < addressComponent_json_array.length(); jj++) {
                // Type tags are lowercased so that the switch's lowercase labels match whatever
                // case the JSON uses.
                type_list.add(addressComponent_json_array.optString(jj).toLowerCase());
            }
            for (String addressComponent : type_list) {
                String long_name = address_components.optJSONObject(ii).optString("long_name", "");
                String short_name = address_components.optJSONObject(ii).optString("short_name", "");
                // State, country and street number take the short name, and every other matched
                // type takes the long name. For example, a country component with long name France
                // and short name FR stores FR in countryCode.
                switch (addressComponent) {
                    case "administrative_area_level_1":
                        setStateCode(short_name);
                        break;
                    case "administrative_area_level_3":
                        setAdministrativeAreaLevel3(long_name);
                        break;
                    case "administrative_area_level_4":
                        setAdministrativeAreaLevel4(long_name);
                        break;
                    case "administrative_area_level_5":
                        setAdministrativeAreaLevel5(long_name);
                        break;
                    case "country":
                        setCountryCode(short_name);
                        break;
                    case "locality":
                        setLocality(long_name);
                        break;
                    case "neighborhood":
                        setNeighborhood(long_name);
                        break;
                    case "postal_code":
                        setPostalCode(long_name);
                        break;
                    case "postal_town":
                        setPostalTown(long_name);
                        break;
                    case "route":
                        setStreetName(long_name);
                        break;
                    case "street_number":
                        setStreetNumber(short_name);
                        break;
                    case "sublocality":
                        setSublocality(long_name);
                        break;
                    case "sublocality_level_1":
                        setSublocalityLevel1(long_name);
                        break;
                    case "sublocality_level_2":
                        setSublocalityLevel2(long_name);
                        break;
                    case "sublocality_level_3":
                        setSublocalityLevel3(long_name);
                        break;
                    case "sublocality_level_4":
                        setSublocalityLevel4(long_name);
                        break;
                    case "sublocality_level_5":
                        setSublocalityLevel5(long_name);
                        break;


                }


            }
        }
        // Must run after the loop, once every field it reads has been filled; calling it earlier
        // would pick a city from a partial set.
        updateCityName();

    }

    /**
     * Like every getter here, this reports a null set through the setter as an empty string, while
     * the stored field keeps the null.
     */
    public String getStreetNumber() {
        return streetNumber != null ? streetNumber : "";
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreetName() {
        return streetName != null ? streetName : "";
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCityName() {
        return cityName != null ? cityName : "";
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode != null ? countryCode : "";
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode != null ? postalCode : "";
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getSublocality() {
        return sublocality != null ? sublocality : "";
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public String getStateCode() {
        return stateCode != null ? stateCode : "";
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this object's types.
     */
    public ArrayList<AddressComponentType> getTypes() {
        return typesArrayList != null ? typesArrayList : new ArrayList<AddressComponentType>();
    }

    /**
     * Replaces any earlier types with a fresh list even when the array is null, so a null input
     * clears them.
     */
    public void setTypes(JSONArray types_array) {
        this.typesArrayList = new ArrayList<>();
        if (types_array == null) {
            // There are no types so we return //
            return;
        }
        for (int ii = 0; ii < types_array.length(); ii++) {
            try {
                // valueOf needs an exact constant name, and lowercasing lets route or ROUTE match.
                // An unknown tag such as sublocality throws, is printed and skipped, and the loop
                // carries on with the next entry.
                AddressComponentType addressComponentType = AddressComponentType.valueOf(types_array.optString(ii).toLowerCase());
                this.typesArrayList.add(addressComponentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getLocality() {
        return locality != null ? locality : "";
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getNeighborhood() {
        return neighborhood != null ? neighborhood : "";
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getSublocalityLevel1() {
        return sublocalityLevel1 != null ? sublocalityLevel1 : "";
    }

    public void setSublocalityLevel1(String sublocalityLevel1) {
        this.sublocalityLevel1 = sublocalityLevel1;
    }

    public String getSublocalityLevel2() {
        return sublocalityLevel2 != null ? sublocalityLevel2 : "";
    }

    public void setSublocalityLevel2(String sublocalityLevel2) {
        this.sublocalityLevel2 = sublocalityLevel2;
    }

    public String getSublocalityLevel3() {
        return sublocalityLevel3 != null ? sublocalityLevel3 : "";
    }

    public void setSublocalityLevel3(String sublocalityLevel3) {
        this.sublocalityLevel3 = sublocalityLevel3;
    }

    public String getSublocalityLevel4() {
        return sublocalityLevel4 != null ? sublocalityLevel4 : "";
    }

    public void setSublocalityLevel4(String sublocalityLevel4) {
        this.sublocalityLevel4 = sublocalityLevel4;
    }

    public String getSublocalityLevel5() {
        return sublocalityLevel5 != null ? sublocalityLevel5 : "";
    }

    public void setSublocalityLevel5(String sublocalityLevel5) {
        this.sublocalityLevel5 = sublocalityLevel5;
    }

    public String getAdministrativeAreaLevel3() {
        return administrativeAreaLevel3 != null ? administrativeAreaLevel3 : "";
    }

    public void setAdministrativeAreaLevel3(String administrativeAreaLevel3) {
        this.administrativeAreaLevel3 = administrativeAreaLevel3;
    }

    public String getAdministrativeAreaLevel4() {
        return administrativeAreaLevel4 != null ? administrativeAreaLevel4 : "";
    }

    public void setAdministrativeAreaLevel4(String administrativeAreaLevel4) {
        this.administrativeAreaLevel4 = administrativeAreaLevel4;
    }

    public String getAdministrativeAreaLevel5() {
        return administrativeAreaLevel5 != null ? administrativeAreaLevel5 : "";
    }

    public void setAdministrativeAreaLevel5(String administrativeAreaLevel5) {
        this.administrativeAreaLevel5 = administrativeAreaLevel5;
    }

    /**
     * Takes the first non-empty value in this order: sublocality levels 5 down to 1, sublocality,
     * locality, postal town, then administrative area levels 5 down to 3. For example, with
     * locality Springfield and sublocality_level_1 Downtown, cityName becomes Downtown. If all of
     * them are empty, cityName keeps whatever it held before.
     */
    public void updateCityName() {
        if (!this.getSublocalityLevel5().isEmpty()) {
            this.setCityName(this.getSublocalityLevel5());
        } else if (!this.getSublocalityLevel4().isEmpty()) {
            this.setCityName(this.getSublocalityLevel4());
        } else if (!this.getSublocalityLevel3().isEmpty()) {
            this.setCityName(this.getSublocalityLevel3());
        } else if (!this.getSublocalityLevel2().isEmpty()) {
            this.setCityName(this.getSublocalityLevel2());
        } else if (!this.getSublocalityLevel1().isEmpty()) {
            this.setCityName(this.getSublocalityLevel1());
        } else if (!this.getSublocality().isEmpty()) {
            this.setCityName(this.getSublocality());
        } else if (!this.getLocality().isEmpty()) {
            this.setCityName(this.getLocality());
        } else if (!this.getPostalTown().isEmpty()) {
            this.setCityName(this.getPostalTown());
        } else if (!this.getAdministrativeAreaLevel5().isEmpty()) {
            this.setCityName(this.getAdministrativeAreaLevel5());
        } else if (!this.getAdministrativeAreaLevel4().isEmpty()) {
            this.setCityName(this.getAdministrativeAreaLevel4());
        } else if (!this.getAdministrativeAreaLevel3().isEmpty()) {
            this.setCityName(this.getAdministrativeAreaLevel3());
        }

    }

    public String getPostalTown() {
        return postalTown != null ? postalTown : "";
    }

    public void setPostalTown(String postalTown) {
        this.postalTown = postalTown;
    }

    /**
     * Constant names are lowercase so they equal the JSON type strings after setTypes lowercases
     * them. The enum lists nine types, fewer than the constructor's switch handles.
     */
    public enum AddressComponentType {
        street_number,
        point_of_interest,
        country,
        locality,
        political,
        neighborhood,
        postal_code,
        street_address,
        route

    }
}
