/*
 * Holds one row of attendance figures as plain strings: a date, a serial number, an overall
 * attendance value, primary, secondary and higher attendance, and a total. Each field has a
 * matching getter and setter that store and return the value unchanged, with no parsing, no
 * validation and no check that the parts add up to the total.
 */
package in.zalralio.education.middaymeal.school;

/**
 * Fields are package-private, so code in this package can also read or write them directly without
 * the setters; a new instance holds null in every field.
 */
public class ArraylistGetSet {
  String date;

   String atterdance;
    String primery_attendance;
    String secondary_attendance;
    String higher_attendance;


    String total_attendance;

    String slno;
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAtterdance() {
        return atterdance;
    }

    public void setAtterdance(String atterdance) {
        this.atterdance = atterdance;
    }

    public String getPrimery_attendance() {
        return primery_attendance;
    }

    public void setPrimery_attendance(String primery_attendance) {
        this.primery_attendance = primery_attendance;
    }

    public String getSecondary_attendance() {
        return secondary_attendance;
    }

    public void setSecondary_attendance(String secondary_attendance) {
        this.secondary_attendance = secondary_attendance;
    }

    public String getHigher_attendance() {
        return higher_attendance;
    }

    public void setHigher_attendance(String higher_attendance) {
        this.higher_attendance = higher_attendance;
    }

    public String getTotal_attendance() {
        return total_attendance;
    }

    public void setTotal_attendance(String total_attendance) {
        this.total_attendance = total_attendance;
    }

    public String getSlno() {
        return slno;
    }

    public void setSlno(String slno) {
        this.slno = slno;
    }
}
