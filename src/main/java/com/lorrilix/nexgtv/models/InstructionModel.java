package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro pages reply: the pages in the order they are shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionModel {
    public int error_code;
    /**
     * Pages are shown in list order; an empty list means there are no pages.
     */
    public List<InstructionContentModel> result = new ArrayList<>();

    public List<InstructionContentModel> getResult() {
        return result;
    }
}
