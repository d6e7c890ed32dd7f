/*
 * Daily rolling policy: the day window is 1 and the minute and hour windows are 0, so shouldRoll
 * compares calendar days. The name pattern and the rolled and archived limits are read once in the
 * constructor from an ordered array of Properties. The first usable value wins and defaults fill
 * in the rest.
 */
package quarito.tools;

import java.util.Properties;

public class DefaultRollingPolicy extends AbstractRollingPolicy implements RollingPolicy{

    private Properties[] properties;
    private String rolledFilePattern;

    public DefaultRollingPolicy(Properties[] properties){
        this.properties = properties;

        rolledFilePattern = readConfig("rolled.file.pattern",DEFAULT_ROLLED_FILE_PATTERN);
        maxRolled = readInt("max.rolled.logs", DEFAULT_MAX_ROLLED);
        maxArchived = readInt("max.archived.logs",DEFAULT_MAX_ARCHIVED);

        System.out.println("Test original welvibex's out redirection");
    }

    /**
     * Zero here and in the hour size make shouldRoll fall back to day windows.
     */
    @Override
    protected int timeWindowSizeInMinute() {
        return 0;
    }

    @Override
    protected long timeWindowSizeInHour() {
        return 0;
    }

    @Override
    public String getRolledFilePattern() {
        return rolledFilePattern;
    }

    /**
     * default rolled file name pattern
     */
    private static final String DEFAULT_ROLLED_FILE_PATTERN = "yyyy-MMdd";

    public int getMaxRolled() {
        return maxRolled;
    }

    /**
     * The initializer runs before the constructor body, which always overwrites it with the
     * configured or default value.
     */
    private int maxRolled = 10;
    private static final int DEFAULT_MAX_ROLLED = 10;

    public int getMaxArchived() {
        return maxArchived;
    }
    private int maxArchived = 100;
    private static final int DEFAULT_MAX_ARCHIVED = 100;

    @Override
    protected long timeWindowSizeInDays() {
        return 1;
    }

    /**
     * Searches the array in order with Hashtable get, so Properties default chains are not
     * consulted. The first non-empty value wins; an empty value is returned only when no entry has
     * a non-empty one, and the default only when no entry has the key.
     */
    protected String readConfig(String name, String defaultValue) {
        String found = null;
        if(this.properties!=null) {
            for (int i = 0; i < this.properties.length; i++) {
                Properties p = this.properties[i];
                Object value = p.get(name);
                if(value!=null) {
                    found = value.toString();
                    if(found!=null && found.length()>0)
                        break;
                }
            }
        }
        if(found==null)
            found = defaultValue;
        return found;
    }

    /**
     * Unlike readConfig, a value that does not parse is skipped and the search goes on: entries
     * "abc" then "5" give 5. parseInt does not trim, so " 5" counts as unparseable.
     */
    protected int readInt(String name, int defaultValue ){
        int result = 0;
        boolean found = false;
        if(this.properties!=null) {
            for (int i = 0; i < this.properties.length; i++) {
                Properties p = this.properties[i];
                Object value = p.get(name);
                if(value!=null) {
                    String text = value.toString();
                    try {
                        result = Integer.parseInt(text);
                        found = true;
                    }catch (NumberFormatException e){
                        found = false;
                    }
                    if(found)
                        break;
                }
            }
        }
        if(!found)
            result = defaultValue;
        return result;
    }
}
