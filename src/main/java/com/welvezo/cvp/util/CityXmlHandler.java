/*
 * SAX handler that builds a province, city and district tree from XML elements. startElement
 * creates a fresh model for the opening tag. endElement adds the model held for that tag to the
 * list of the model opened for its parent, so the tree depends on districts being nested in cities
 * and cities in provinces. Read the result through getProvinceList after parsing ends.
 */
package com.welvezo.cvp.util;

import com.welvezo.cvp.entity.CityModel;
import com.welvezo.cvp.entity.DistrictModel;
import com.welvezo.cvp.entity.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CityXmlHandler extends DefaultHandler {
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

    public CityXmlHandler() {
        super();
    }

    @Override
    public void startDocument() { // 开始解析XML
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Attributes are read by position, not by name, so the XML must give the name first and,
        // for districts, the zipcode second.
        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            currentProvince.setName(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());

        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(0));
            currentDistrict.setZipcode(attributes.getValue(1));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Each closing tag appends whichever model was opened last at that level, so a district
        // goes into the most recently started city.
        if (qName.equals("district")) {
            currentCity.getDistrictList().add(currentDistrict);
        } else if (qName.equals("city")) {
            currentProvince.getCityList().add(currentCity);
        } else if (qName.equals("province")) {
            provinceList.add(currentProvince);
        }
    }

    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }
}
