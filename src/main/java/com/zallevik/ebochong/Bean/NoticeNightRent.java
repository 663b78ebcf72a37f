/*
 * Carries one rental notice entry, identified by noteId, with a status, title and content, all
 * Strings read and written directly through plain getters and setters.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 租车注意事项
 *
 */
public class NoticeNightRent implements Serializable {

    private static final long serialVersionUID = 4905877056257198849L;
    private String noteId;//注意事项唯一标识
    /**
     * The status is free text; this class defines no allowed values and does not filter entries by
     * it.
     */
    private String noteStatus;//注意事项状态
    private String noteTitle;//注意事项标题
    private String noteContent;//注意事项描述

    public String getNoteContent() {
        return noteContent;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }
}
