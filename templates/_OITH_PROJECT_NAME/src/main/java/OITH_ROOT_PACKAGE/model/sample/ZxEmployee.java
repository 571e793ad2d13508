/*
 * Sample entity that gives the generator many kinds of field at once. It has searchable text, a
 * password, a field silenced for some actions, an enum, a date, a bounded number, an image, a
 * file, an embedded address, a department link and a list of skills. The tests check what these
 * produce: a search over first and last name, no password in lists, an image upload, a file link
 * and per-skill rows.
 */
package OITH_ROOT_PACKAGE.model.sample;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

import com.sytanor.annotation.Action;
import com.sytanor.annotation.MacFile;
import com.sytanor.annotation.MacImagable;
import com.sytanor.annotation.MacPassword;
import com.sytanor.annotation.MacSearchable;
import com.sytanor.annotation.MacSilent;

@Entity
public class ZxEmployee {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Searchable, so it joins the repository's UPPER(CONCAT(...)) search. NotNull rejects null but
     * lets an empty string through.
     */
    @NotNull
    @MacSearchable
    @Column(length = 50)
    private String firstName;

    @MacSearchable
    @Column(length = 50)
    private String lastName;

    /**
     * The generator keeps this field out of the index and show views.
     */
    @MacPassword
    @Column(length = 60)
    private String password;

    @MacSilent(actions = {Action.SAVE, Action.COPY})
    @Column(length = 32)
    private String secret2fa;

    /**
     * Stored by constant name, so reordering ZxGender leaves saved rows unchanged.
     */
    @Enumerated(EnumType.STRING)
    private ZxGender gender;

    /**
     * Only the date part is stored, and forms bind text such as 25/12/1990.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "dd/MM/yyyy")
    private Date birthDate;

    private Boolean active;

    /**
     * A negative salary is rejected, while null passes because Min ignores null.
     */
    @Min(0)
    private BigDecimal salary;

    @MacImagable
    private String photo;

    /**
     * Only pdf files are accepted. The Thymeleaf index links a stored resume through getFile.
     */
    @MacFile(min = 1, max = 2097152, extention = "pdf")
    private String resume;

    /**
     * Starts as an empty address, so nested paths such as address.city and address.houseNo have a
     * target on a new employee. setAddress(null) would remove that.
     */
    @Embedded
    private ZxAddress address = new ZxAddress();

    @ManyToOne
    private ZxDepartment department;

    /**
     * Inverse side of ZxSkill.employee: a skill is linked only once its employee is set. Cascade
     * ALL saves and removes the skills together with their employee.
     */
    @OneToMany(mappedBy = "employee", cascade = CascadeType.ALL)
    private List<ZxSkill> skills = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecret2fa() {
        return secret2fa;
    }

    public void setSecret2fa(String secret2fa) {
        this.secret2fa = secret2fa;
    }

    public ZxGender getGender() {
        return gender;
    }

    public void setGender(ZxGender gender) {
        this.gender = gender;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public BigDecimal getSalary() {
        return salary;
    }

    public void setSalary(BigDecimal salary) {
        this.salary = salary;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public ZxAddress getAddress() {
        return address;
    }

    public void setAddress(ZxAddress address) {
        this.address = address;
    }

    public ZxDepartment getDepartment() {
        return department;
    }

    public void setDepartment(ZxDepartment department) {
        this.department = department;
    }

    public List<ZxSkill> getSkills() {
        return skills;
    }

    public void setSkills(List<ZxSkill> skills) {
        this.skills = skills;
    }
}
