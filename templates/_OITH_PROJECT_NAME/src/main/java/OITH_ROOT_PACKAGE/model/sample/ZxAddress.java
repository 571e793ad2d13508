/*
 * Embeddable street, city and house number, stored in the columns of the entity that holds them.
 * It therefore gets no table, repository or views of its own.
 */
package OITH_ROOT_PACKAGE.model.sample;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ZxAddress {

    @Column(length = 80)
    private String street;

    @Column(length = 40)
    private String city;

    private Integer houseNo;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(Integer houseNo) {
        this.houseNo = houseNo;
    }
}
