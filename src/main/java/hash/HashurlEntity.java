/*
 * Parsed hashurl reply; GetHashurl reads only the token, start and end of the first entry in data.
 */
package hash;

import connect.BasicEntity;

import java.util.List;

public class HashurlEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public String token;
        public String start;
        public String end;
    }
}
