package app.core;

import java.util.ArrayList;

public class KeyValueConfig {

    public String source;
    public ArrayList<String> lines = new ArrayList<>();

    public KeyValueConfig(String source) {
        this.source = source;
        String[] data_array = source.split("\n");
        for (int i = 0; i < data_array.length; i++) {
            lines.add(data_array[i].replace("nnn", "\n"));
        }
    }


    public String getValueOrDefault(String label, String defaultStr) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(label + "=")) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultStr;
        } else {
            return lines.get(index).substring((label + "=").length(), lines.get(index).length()).trim();
        }
    }

    public String getValue(String label) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(label + "=")) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return "";
        } else {
            return lines.get(index).substring((label + "=").length(), lines.get(index).length()).trim();
        }
    }

    @Override
    public String toString() {
        String mystr = "";
        for (int i = 0; i < lines.size(); i++) {
            mystr += "\n" + lines.get(i);
        }
        return mystr;
    }

    public boolean getBoolean(String label) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(label + "=")) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return false;
        } else {
            String value = lines.get(index).substring((label + "=").length(), lines.get(index).length()).trim();
            return Boolean.parseBoolean(value);
        }
    }
}
