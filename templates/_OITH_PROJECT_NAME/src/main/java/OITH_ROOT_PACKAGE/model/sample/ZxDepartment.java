/*
 * Sample entity picked by its code. MacCodable names code as the typed key and name as the
 * caption, and the generated employee controller reloads a department through findByCode with the
 * typed code.
 */
package OITH_ROOT_PACKAGE.model.sample;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import com.sytanor.annotation.MacCodable;
import com.sytanor.annotation.MacSearchable;

@Entity
@MacCodable(code = "code", caption = "name")
public class ZxDepartment {

    @Id
    @GeneratedValue
    private Long id;

    @MacSearchable
    @Column(length = 10, nullable = false, unique = true)
    private String code;

    @MacSearchable
    @Column(length = 60)
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Code D1 with name Sales shows as "D1 Sales"; a null name prints as "null".
        return code + " " + name;
    }
}
