/*
 * Carries a status change for one order: the order's id and separate completed and canceled flags.
 */
package de.melneno.evberel.domain.shop;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UpdateOrderStatusTO {
    private String orderId;
    private boolean completed;
    private boolean canceled;
}
