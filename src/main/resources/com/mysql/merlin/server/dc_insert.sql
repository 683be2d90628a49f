CREATE PROCEDURE dc_%TABLE%_insert(p_collect_id INTEGER, p_value %DB_TYPE%, p_time BIGINT)
BEGIN
  DECLARE last_value %DB_TYPE%;
  DECLARE last_end BIGINT;
  SELECT value, end_time INTO last_value, last_end FROM dc_%TABLE%
   WHERE collect_id = p_collect_id ORDER BY end_time DESC LIMIT 1;
  IF last_end IS NOT NULL AND last_value <=> p_value THEN
    UPDATE dc_%TABLE% SET end_time = p_time WHERE collect_id = p_collect_id AND end_time = last_end;
  ELSE
    INSERT INTO dc_%TABLE% (collect_id, value, begin_time, end_time) VALUES (p_collect_id, p_value, p_time, p_time);
  END IF;
END
