/*
 * Generic mutable holder with three independent nullable slots: an Integer, a String and a value
 * of type T. It has no logic and keeps no link between them.
 */
package com.netease.mam.agent.config;

public class ValueHolder<T> {
    private Integer number;
    private String text;
    private T value;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
