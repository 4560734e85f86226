package com.module.news.lock.model;

public class DataTypeTools {
}
