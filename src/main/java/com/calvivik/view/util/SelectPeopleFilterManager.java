package com.calvivik.view.util;

import com.calvivik.view.sqlite.HrmResourceDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Restrictions of the people picker (ChatSelectPeopleActivity) for one selection: the subcompanies
 * and departments whose people may be chosen, and a name part the names must contain. With nothing
 * set every person may be chosen. The local HrmResource queries add getWhereSql to their
 * conditions; clearData drops everything when the picker closes.
 */
public class SelectPeopleFilterManager {

    private static SelectPeopleFilterManager instance;

    private final List<String> subIds = new ArrayList<String>();
    private final List<String> departIds = new ArrayList<String>();
    private String lastname;

    private SelectPeopleFilterManager() {
    }

    public static synchronized SelectPeopleFilterManager getInstance() {
        if (instance == null) {
            instance = new SelectPeopleFilterManager();
        }
        return instance;
    }

    public void setSubIds(List<String> ids) {
        subIds.clear();
        if (ids != null) {
            subIds.addAll(ids);
        }
    }

    public List<String> getSubIds() {
        return subIds;
    }

    public void setDepartIds(List<String> ids) {
        departIds.clear();
        if (ids != null) {
            departIds.addAll(ids);
        }
    }

    public List<String> getDepartIds() {
        return departIds;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * Condition on the HrmResource table ("SubCompanyID in (...) and DepartmentID in (...)"), or ""
     * with no restriction. Quotes in the ids are doubled.
     */
    public String getWhereSql() {
        StringBuilder sb = new StringBuilder();
        if (!subIds.isEmpty()) {
            sb.append("SubCompanyID in (").append(joinQuoted(subIds)).append(")");
        }
        if (!departIds.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            sb.append("DepartmentID in (").append(joinQuoted(departIds)).append(")");
        }
        return sb.toString();
    }

    /**
     * Whether the person with this ID lies in an allowed subcompany.
     */
    public boolean canShowSub(String userId) {
        if (subIds.isEmpty()) {
            return true;
        }
        Map<String, String> person = findPerson(userId);
        return person != null && subIds.contains(person.get("SubCompanyID"));
    }

    /**
     * Whether the person with this ID lies in an allowed department.
     */
    public boolean canShowDepart(String userId) {
        if (departIds.isEmpty()) {
            return true;
        }
        Map<String, String> person = findPerson(userId);
        return person != null && departIds.contains(person.get("DepartmentID"));
    }

    public void clearData() {
        subIds.clear();
        departIds.clear();
        lastname = null;
    }

    private Map<String, String> findPerson(String userId) {
        List<Map<String, String>> list = HrmResourceDAO.getInstance().getDataByUerId(userId);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static String joinQuoted(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("'").append(ids.get(i).replace("'", "''")).append("'");
        }
        return sb.toString();
    }
}
