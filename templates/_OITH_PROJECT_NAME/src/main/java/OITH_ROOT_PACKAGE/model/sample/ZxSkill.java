/*
 * Sample child entity: a named skill with a level, each one owned by a single employee.
 */
package OITH_ROOT_PACKAGE.model.sample;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

@Entity
public class ZxSkill {

    @Id
    @GeneratedValue
    private Long id;

    @Column(length = 40, nullable = false)
    private String name;

    /**
     * Levels run from 1 to 5: 0 or 6 fails, and null passes.
     */
    @Min(1)
    @Max(5)
    private Integer level;

    /**
     * Owning side of the employee link, which holds the foreign key. The form row carries it so
     * each saved skill keeps its employee.
     */
    @ManyToOne
    private ZxEmployee employee;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public ZxEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(ZxEmployee employee) {
        this.employee = employee;
    }
}
