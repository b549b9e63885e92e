-- Sample data for the example: orgs, operators, engines sys-001..sys-013, one custom engine,
-- two schemes, reference rows the rules read, and invoices created at the time of the run.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'org-1', '总部'), (2, 'org-2', '分公司');
INSERT INTO t_bos_entityobject (fid, fnumber, fname) VALUES (31, 'rim_invoice', '发票主表'), (32, 'rim_inv_ordinary', '普通发票');
INSERT INTO t_irew_condition (fid, fnumber, fname) VALUES (11, '=', '等于'), (12, '!=', '不等于'), (13, '>', '大于'),
  (14, '>=', '大于等于'), (15, '<', '小于'), (16, '<=', '小于等于'), (17, 'like', '包含'), (18, 'not like', '不包含'),
  (19, 'in', '在列表中'), (20, 'not in', '不在列表中'), (21, 'is null', '为空'), (22, 'is not null', '不为空');

-- System engines; sys-012 holds the expense term settings, sys-013 the seller grades that count as a hit.
INSERT INTO t_irew_engine (fid, fnumber, fname, fsource, fcheckresult, fexpense_term, fover_year, fclose_month) VALUES
  (101, 'sys-001', '发票真伪查验', '1', NULL, NULL, NULL, NULL), (102, 'sys-002', '电子发票源文件', '1', NULL, NULL, NULL, NULL),
  (103, 'sys-003', '发票作废', '1', NULL, NULL, NULL, NULL), (104, 'sys-004', '发票红冲', '1', NULL, NULL, NULL, NULL),
  (105, 'sys-005', '发票手工修改', '1', NULL, NULL, NULL, NULL), (106, 'sys-006', '个人发票', '1', NULL, NULL, NULL, NULL),
  (107, 'sys-007', '发票印章', '1', NULL, NULL, NULL, NULL), (108, 'sys-008', '税务黑名单', '1', NULL, NULL, NULL, NULL),
  (109, 'sys-009', '发票重复使用', '1', NULL, NULL, NULL, NULL), (110, 'sys-010', '黑名单列表', '1', NULL, NULL, NULL, NULL),
  (111, 'sys-011', '敏感词列表', '1', NULL, NULL, NULL, NULL), (112, 'sys-012', '报销期限校验', '1', NULL, 30, '1', '12'),
  (113, 'sys-013', '虚开发票', '1', 'C,D', NULL, NULL, NULL);

-- Custom engine: rim_invoice joined to rim_inv_ordinary on serial_no;
-- (total_amount > 1000 and goods_name like 咨询) or saler_name in 丙公司,丁公司.
INSERT INTO t_irew_engine (fid, fnumber, fname, fsource, fbasedatafield) VALUES (201, 'cus-001', '大额咨询费', '2', 31);
INSERT INTO t_irew_engine_sourceentity (fid, fentryid, fseq, fsource_code) VALUES (201, 2011, 1, 'rim_inv_ordinary');
INSERT INTO t_irew_engine_relationentity (fid, fentryid, fseq, fmain_entity, fmain_entity_field, frelation_condition,
  fsource_entity, fsource_entity_field) VALUES (201, 2021, 1, 'rim_invoice', 'rim_invoice.serial_no', '=',
  'rim_inv_ordinary', 'rim_inv_ordinary.serial_no');
INSERT INTO t_irew_engine_queryfieldentity (fid, fentryid, fseq, fquery_entity, fquery_field) VALUES
  (201, 2031, 1, 'rim_invoice', 'total_amount'), (201, 2032, 2, 'rim_inv_ordinary', 'items.goods_name'),
  (201, 2033, 3, 'rim_invoice', 'saler_name');
INSERT INTO t_irew_engine_source_detail_entry (fid, fentryid, fseq, fleft_bracket, ffield_key, fconditionbasedata,
  fcondition_val_hide, fright_bracket, flogic) VALUES
  (201, 2041, 1, '(', 'rim_invoice.total_amount', 13, '1000', NULL, 'and'),
  (201, 2042, 2, NULL, 'rim_inv_ordinary.items.goods_name', 17, '咨询', ')', 'or'),
  (201, 2043, 3, NULL, 'rim_invoice.saler_name', 19, '丙公司,丁公司', NULL, NULL);

-- Schemes: all system engines; the custom engine with a condition that leaves out cancelled invoices.
INSERT INTO t_irew_scheme (fid, fnumber, fname, fdate_range, fcheck_type, fcreateorg) VALUES
  (301, 'scheme-1', '系统规则方案', '6', '4', 1), (302, 'scheme-2', '自定义引擎方案', '6', '4', 1);
INSERT INTO t_irew_scheme_mul_use_org (fid, fentryid, fseq, ffbasedataid) VALUES (301, 3011, 1, 1), (302, 3021, 1, 1);
INSERT INTO t_irew_scheme_engine_entry (fid, fentryid, fseq, fengine, fchek_level) VALUES
  (301, 3101, 1, 101, '1'), (301, 3102, 2, 102, '1'), (301, 3103, 3, 103, '1'), (301, 3104, 4, 104, '1'),
  (301, 3105, 5, 105, '2'), (301, 3106, 6, 106, '2'), (301, 3107, 7, 107, '2'), (301, 3108, 8, 108, '1'),
  (301, 3109, 9, 109, '1'), (301, 3110, 10, 110, '1'), (301, 3111, 11, 111, '2'), (301, 3112, 12, 112, '2'),
  (301, 3113, 13, 113, '1'), (302, 3201, 1, 201, '1');
INSERT INTO t_irew_scheme_condition_entity (fid, fentryid, fseq, fcondition_key, fcondition, fcondition_val,
  fcondition_val_hide) VALUES (302, 3301, 1, 'invoice_status', 20, '作废', '2');

-- Reference rows: expense relations (INV009 used twice), tax black list, black list, sensitive words.
INSERT INTO t_rim_expense_relation (fid, fserial_no, fstatus) VALUES (401, 'INV009', '30'), (402, 'INV009', '60'), (403, 'INV001', '30');
INSERT INTO t_rim_black_list_data (fid, ftax_payer_no, fblack_list_type, fcase_detail, fcase_nature) VALUES
  (411, 'T-TAXBLACK', '1', '虚开', '重大税收违法'), (412, 'T-A', '4', '已整改', '正常');
INSERT INTO t_bdm_blacklist_config (fid, fnumber, fname, fenable) VALUES (421, 'T-BLACK', '黑名单供应商', '1'), (422, 'T-A', '已停用', '0');
INSERT INTO t_bdm_sensitive_wordlist (fid, fnumber, fname, fenable) VALUES (431, 'w1', '香烟', '1'), (432, 'w2', '办公', '0');

-- Invoices of org 1. INV001 breaks no rule; each other one breaks the rule its comment names.
-- Types: 961639799666521088 ordinary paper, 961634333825754112 ordinary electronic, 961640097369875456 special paper.
INSERT INTO t_rim_invoice (fid, fserial_no, fis_revise, fcheck_status, fsaler_name, fsaler_tax_no, fbuyer_name,
  fbuyer_tax_no, foriginal_state, fcompany_seal, finvoice_status, forg, ftotal_amount, ftotal_tax_amount, finvoice_no,
  finvoice_code, fexpense_num, finvoice_type_id, fexpense_status, finvoice_date, fexpense_time, fcreatetime, fdelete,
  faudit_result) VALUES
  (1001, 'INV001', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 500, 65, 'N001', 'C001', 'E001', 961639799666521088, '30', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-001 (check status) and sys-002 (electronic, no original file)
  (1002, 'INV002', '0', '0', '甲公司', 'T-A', '总部', 'T-BUYER', '0', '1', '0', 1, 200, 26, 'N002', 'C002', NULL, 961634333825754112, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-003 (cancelled)
  (1003, 'INV003', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '2', 1, 300, 39, 'N003', 'C003', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-004 (red-flushed)
  (1004, 'INV004', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '3', 1, 400, 52, 'N004', 'C004', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-005 (edited by hand)
  (1005, 'INV005', '1', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 500, 65, 'N005', 'C005', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-006 (buyer without tax number)
  (1006, 'INV006', '0', '1', '甲公司', 'T-A', '张三', NULL, '1', '1', '0', 1, 600, 78, 'N006', 'C006', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-007 (paper invoice without seal)
  (1007, 'INV007', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '0', '0', 1, 700, 91, 'N007', 'C007', NULL, 961640097369875456, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-008 (seller on the tax black list)
  (1008, 'INV008', '0', '1', '乙公司', 'T-TAXBLACK', '总部', 'T-BUYER', '1', '1', '0', 1, 800, 104, 'N008', 'C008', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-009 (used twice)
  (1009, 'INV009', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 900, 117, 'N009', 'C009', 'E009', 961639799666521088, '60', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-010 (seller on the black list)
  (1010, 'INV010', '0', '1', '戊公司', 'T-BLACK', '总部', 'T-BUYER', '1', '1', '0', 1, 1000, 130, 'N010', 'C010', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-011 (sensitive goods name)
  (1011, 'INV011', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 1100, 143, 'N011', 'C011', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-012 (claimed 60 days after issue, term 30)
  (1012, 'INV012', '0', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 1200, 156, 'N012', 'C012', 'E012', 961639799666521088, '70', DATEADD('DAY', -60, CURRENT_DATE), CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-013 (seller graded C); claimed 10 days after issue, within the term
  (1013, 'INV013', '0', '1', '己公司', 'T-C', '总部', 'T-BUYER', '1', '1', '0', 1, 1300, 169, 'N013', 'C013', 'E013', 961639799666521088, '70', DATEADD('DAY', -10, CURRENT_DATE), CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '0'),
  -- custom engine: consulting over 1000
  (1014, 'INV014', '0', '1', '庚公司', 'T-G', '总部', 'T-BUYER', '1', '1', '0', 1, 5000, 650, 'N014', 'C014', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- custom engine: seller in the list
  (1015, 'INV015', '0', '1', '丙公司', 'T-B', '总部', 'T-BUYER', '1', '1', '0', 1, 100, 13, 'N015', 'C015', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- custom engine would hit, but the scheme condition leaves out cancelled invoices
  (1016, 'INV016', '0', '1', '庚公司', 'T-G', '总部', 'T-BUYER', '1', '1', '2', 1, 6000, 780, 'N016', 'C016', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0'),
  -- sys-005 too, but its sys-005 result is already handled
  (1017, 'INV017', '1', '1', '甲公司', 'T-A', '总部', 'T-BUYER', '1', '1', '0', 1, 170, 22, 'N017', 'C017', NULL, 961639799666521088, '1', NULL, NULL, CURRENT_TIMESTAMP, '1', '0');
INSERT INTO t_rim_inv_ordinary (fid, fserial_no, forg, finvoice_code, finvoice_no, fsaler_name, ftotal_amount, fcreatetime, fdelete) VALUES
  (2001, 'INV001', 1, 'C001', 'N001', '甲公司', 500, CURRENT_TIMESTAMP, '1'),
  (2011, 'INV011', 1, 'C011', 'N011', '甲公司', 1100, CURRENT_TIMESTAMP, '1'),
  (2014, 'INV014', 1, 'C014', 'N014', '庚公司', 5000, CURRENT_TIMESTAMP, '1'),
  (2016, 'INV016', 1, 'C016', 'N016', '庚公司', 6000, CURRENT_TIMESTAMP, '1');
INSERT INTO t_rim_inv_ordinary_items (fid, fentryid, fseq, fgoods_name, famount) VALUES
  (2001, 20011, 1, '办公用品', 500), (2011, 20111, 1, '香烟', 1000), (2011, 20112, 2, '咨询费', 100),
  (2014, 20141, 1, '咨询服务费', 5000), (2016, 20161, 1, '咨询费', 6000);

-- Earlier results: a stale unhandled sys-001 result of INV001 (cleared by the run) and a handled
-- sys-005 result of INV017 (kept).
INSERT INTO t_irew_audit_result (fid, forg_id, fcustomize_engine_id, fwarning_scheme_id, fserial_no, fverify_level,
  fhandle_status, fbillstatus) VALUES (501, 1, 101, 301, 'INV001', '1', '0', 'A'), (502, 1, 105, 301, 'INV017', '2', '1', 'C');
