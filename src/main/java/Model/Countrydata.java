/*
 * Holds one country's display name and dialing code as a mutable pair. The constructor sets both,
 * and the setters replace either one without checking its value.
 */
package Model;

public class Countrydata {

	String countryName;
	String countryCode;
	
	public void setCountryCode(String countrycode){
        this.countryCode = countrycode;
    }
	
	 public String getCountryCode(){
	        return this.countryCode;
	    }
	
    public String getCountryName(){
        return this.countryName;
    }
 
    public void setCountryName(String countryname){
        this.countryName = countryname;
    }
	
	public Countrydata(String countryname,
            String countrycode)
	{
	       this.countryName = countryname;
	       this.countryCode = countrycode;
	      
	    
	   
	}
}
