package com.callalin.platform.store.billing;

/**
 * One step of an Order; process does the step and sets the next state on the order.
 */
abstract class OrderState {

    /**
     * Each state sets the next one on the order. Only the complete states set none.
     */
    abstract void process(Order order);
}
