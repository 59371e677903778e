package evbeRel.model.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * The database's change state: the number and date of its last change (0 and null before the first),
 * and, when asked for changes since an earlier number, the objects changed after it.
 */
@Data
public class SyncDTO {

	private long version;
	private Date changeDate;
	private List<String> changedObjects;
}
