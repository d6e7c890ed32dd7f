package quarito.tools;

import java.util.Properties;

public class DefaultRollingPolicy extends AbstractRollingPolicy implements RollingPolicy{

    private Properties[] propertieses;
    private String rolledFilePattern;

    public DefaultRollingPolicy(Properties[] properties){
        this.propertieses = properties;

        rolledFilePattern = readConfig("rolled.file.pattern",DEFAULT_ROLLED_File_Pattern);
        maxRolled = readInt("max.rolled.logs", default_maxRolled);
        maxArchived = readInt("max.archived.logs",default_maxArchived);

        System.out.println("Test original welvibex's out redirection");
    }

    @Override
    protected int timeWindowSizeInMinute() {
        return 0;
    }

    @Override
    protected long timeWindowSizeInHOur() {
        return 0;
    }

    @Override
    public String getRolledFilePattern() {
        return rolledFilePattern;
    }

    /**
     * default rolled file name pattern
     */
    private String DEFAULT_ROLLED_File_Pattern = "yyyy-MMdd";

    public int getMaxRolled() {
        return maxRolled;
    }

    private int maxRolled = 10;
    private int default_maxRolled = 10;

    public int getMaxArchived() {
        return maxArchived;
    }
    private int maxArchived = 100;
    private int default_maxArchived = 100;

    @Override
    protected long timeWindowSizeInDays() {
        return 1;
    }

    protected String readConfig(String name, String defaultValue) {
        String found = null;
        if(this.propertieses!=null) {
            for (int i = 0; i < this.propertieses.length; i++) {
                Properties p = this.propertieses[i];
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

    protected int readInt(String name, int defaultValue ){
        int readed = 0;
        boolean found = false;
        if(this.propertieses!=null) {
            for (int i = 0; i < this.propertieses.length; i++) {
                Properties p = this.propertieses[i];
                Object value = p.get(name);
                if(value!=null) {
                    String readedString = value.toString();
                    try {
                        int converted = Integer.parseInt(readedString);
                        found = true;
                        readed = converted;
                    }catch (NumberFormatException e){
                        found = false;
                    }
                    if(found)
                        break;
                }
            }
        }
        if(!found)
            readed = defaultValue;
        return readed;
    }
}
